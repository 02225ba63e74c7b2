/*
 * Checks whether the steps decoded from an execution context's code begin with one specific
 * FlagStep, ignoring TextNode steps before it. findTarget builds the expected FlagStep from a
 * fresh TypeCache and decoded names. On a match it returns metadata from the same cache; on a
 * mismatch it returns null. hasTarget reduces that result to a boolean.
 */
package resolve;

import app.ast2.FlagStep;
import app.ast2.TextNode;
import app.coverage.Coverage;
import app.crypto3.TypeCache;
import app.expr.RefNode;
import app.graph3.Node;
import app.layout.ExecutionContext;
import app.tree7.FlowNode;
import app.typemodel.Expression;
import app.tree7.ByteReader;

import java.util.List;

public class ChainFinder {
    private static short[] encoded = { 7271, 9971, 1041 };

    public static Expression findTarget(ExecutionContext ctx) {
        // A null step list returns null at once. An empty list, or a list holding only TextNode
        // steps, leaves the loop and also returns null.
        List<FlowNode> children = ByteReader.decodeSteps(ctx.getCode());
        if (children == null)
            return null;
        for (FlowNode child : children)
            {
                Node n = child.payload;
                if ((n instanceof TextNode))
                    continue;
                // Any step that is neither a TextNode nor a FlagStep ends the search with null.
                if (!(n instanceof FlagStep))
                    return null;
                FlagStep f = (FlagStep) n;
                // A new cache is created for each check. The expected FlagStep and the method-type
                // lookup on a match both come from this same instance.
                TypeCache enumInfo = new TypeCache();
                Coverage cov = Coverage.UNKNOWN;
                TypeCache.TypeDescriptor discriminant = enumInfo.objectType(decode(0, 1, 7176));
                RefNode ref = new RefNode(discriminant);
                TypeCache.FunctionType attrs = enumInfo.methodTypeFull(decode(1, 2, 9886), null, true, ref, null);
                FlagStep cmp = new FlagStep(cov, attrs, false);
                // only the first step that is not a line step is checked
                if (cmp.equals(f))
                    return enumInfo.methodTypes.get(decode(2, 3, 1148)).cached.meta;
                // Reached when the first FlagStep differs from the expected one, so later steps
                // are never examined.
                break;
            }
        return null;
    }

    // XOR-decodes the slice [index, end) of the encoded table
    private static String decode(int index, int end, int key) {
        char[] chars = new char[end - index];
        for (int c = 0; c < (end - index); c++)
            chars[c] = (char)(encoded[index + c] ^ key);
        return new String(chars);
    }

    public static boolean hasTarget(ExecutionContext ctx) {
        return findTarget(ctx) != null;
    }
}
