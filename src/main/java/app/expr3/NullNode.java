/*
 * Leaf node carrying one PrioritizedItem; it has no super type, and its location, scope and
 * collection passes are empty. Copies share the input. The annotation wraps the input in a
 * KindNode of kind 1, and apply writes a fixed token, a symbol and a separator. Any two instances
 * of exactly this class match, whatever their inputs.
 */
package app.expr3;

import app.model.ClassNode;
import app.access.AccessVisitor;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.PrioritizedItem;
import analysis.RefCollector;
import app.ast2.KindNode;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model.MemberType;
import app.model7.CopyContext;
import app.output.CodeWriter;

public class NullNode extends BaseNode {
    public PrioritizedItem input;

    public NullNode(Coverage coverage, PrioritizedItem input) {
        super(coverage);
        this.input = input;
    }

    public MemberType getSuperType() {
        // Null means no super type, whereas JoinNode2 returns its left member here.
        return null;
    }

    @Override
    public void setLocation(AccessVisitor visitor, ConstraintMap bindings) {
    }

    public void setScope(Environment2 scope, ConstraintMap bindings) {

    }

    @Override
    public final boolean matches(Object other, EqualityChecker checker) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        Class<?> clazz = other.getClass();
        // An exact class test; the input plays no part in matching.
        if (NullNode.class != clazz) {
            return false;
        }
        NullNode that = (NullNode)other;

        return true;
    }

    @Override
    public ClassNode copy(CopyContext copyCtx) {
        // The input is shared by the copy rather than mapped.
        return new NullNode(context, input);
    }

    @Override
    public Coverage getCoverage() {
        return context;
    }

    public Node getAnnotations() {
        // Kind 1 here, against kind 0 for the same kind of input in EmptyNode2.
        return new KindNode(input, 1);
    }

    private static short[] encodedChars = new short[] {
            5506, 5517, 5514, 5509, 5512, 5512, 5533, 5572, 1767
    };

    // Decodes a range of the XOR-masked character table.
    private static String decodeChars(int start, int end, int salt) {
        char[] charBuf = new char[end - start];
        for (int i = 0; i < end - start; i += 1) {
            charBuf[i] = (char)(encodedChars[start + i] ^ salt);
        }
        return new String(charBuf);
    }
    public CodeWriter apply(CodeWriter writer) {
        // The token uses the first eight table entries and the symbol uses the ninth.
        return writer.writeToken(decodeChars(0, 8, 5604)).writeSymbol(decodeChars(8, 9, 1692)).writeSeparator();
    }

    public void collectInto(RefCollector scope) {
    }
}
