/*
 * Substitutes nodes for name references. visit clones a TypeNode and walks the clone; each
 * NameExpr bound to a mapped target in the current method is replaced by a clone of its mapping,
 * and the resulting bounds selector is stored in result. The method signature from the traversal
 * context decides which references belong to the method being processed.
 */
package ast;

import app.codec2.ConnectionState;
import app.collect.Strings;
import app.node.ReferenceInfo;
import app.types.ContainerNode;
import app.types.MethodType;
import app.types.MethodSignature;
import html.select.TokenType;

import java.util.Map;

public class ReplacementVisitor extends ContextVisitor<Void> {
    private static short[] encodedChars12;

    /**
     * Maps each reference target to its replacement; only clones of these nodes are inserted,
     * never the mapped node itself.
     */
    public final Map<ContainerNode, ? extends Node2> replacements;

    /**
     * Set by visit to the detached result of the last TypeNode processed.
     */
    public Node2 result;
    static {
        // Encoded text of the exception message thrown by visit.
        short[] encodedData = new short[56];
        encodedData[0] = 370;
        encodedData[1] = 341;
        encodedData[2] = 343;
        encodedData[3] = 338;
        encodedData[4] = 341;
        encodedData[5] = 338;
        encodedData[6] = 341;
        encodedData[7] = 348;
        encodedData[8] = 365;
        encodedData[9] = 338;
        encodedData[10] = 328;
        encodedData[11] = 338;
        encodedData[12] = 335;
        encodedData[13] = 340;
        encodedData[14] = 329;
        encodedData[15] = 283;
        encodedData[16] = 342;
        encodedData[17] = 334;
        encodedData[18] = 328;
        encodedData[19] = 335;
        encodedData[20] = 283;
        encodedData[21] = 345;
        encodedData[22] = 350;
        encodedData[23] = 283;
        encodedData[24] = 329;
        encodedData[25] = 334;
        encodedData[26] = 341;
        encodedData[27] = 283;
        encodedData[28] = 346;
        encodedData[29] = 348;
        encodedData[30] = 346;
        encodedData[31] = 338;
        encodedData[32] = 341;
        encodedData[33] = 328;
        encodedData[34] = 335;
        encodedData[35] = 283;
        encodedData[36] = 346;
        encodedData[37] = 283;
        encodedData[38] = 374;
        encodedData[39] = 350;
        encodedData[40] = 335;
        encodedData[41] = 339;
        encodedData[42] = 340;
        encodedData[43] = 351;
        encodedData[44] = 383;
        encodedData[45] = 350;
        encodedData[46] = 344;
        encodedData[47] = 343;
        encodedData[48] = 346;
        encodedData[49] = 329;
        encodedData[50] = 346;
        encodedData[51] = 335;
        encodedData[52] = 338;
        encodedData[53] = 340;
        encodedData[54] = 341;
        encodedData[55] = 277;
        encodedChars12 = encodedData;
    }

    public ReplacementVisitor(ConnectionState entry, Map<ContainerNode, ? extends Node2> replacements) {
        super(entry);
        this.replacements = replacements;
    }

    @Override
    public void visit(Node2 node2) {

        // Only TypeNode input is accepted; anything else throws IllegalArgumentException.
        if (node2 instanceof TypeNode) {
            // Replacements are made on a clone rather than on node2 itself.
            TypeNode cc = (TypeNode) node2.clone();
            cc.accept(this, (Void) null);
            CompoundSelector selector = cc.getBounds();
            Node2 r = selector;
            TypedChildren<Node> selectors = selector.getChildren();
            // When the bounds hold exactly one child and it is a LinkNode or SymbolNode, the
            // result is that child's LEFT_KEY condition. Otherwise the whole bounds selector is
            // the result.
            if (selectors.size() == 1) {
                Node selector1 = selectors.first();
                if (selector1 instanceof LinkNode || selector1 instanceof SymbolNode) {
                    final TokenType<Condition> tokenType = Terms.LEFT_KEY;
                    r = selector1.firstChildOfType(tokenType);
                }
            }
            this.result = r;
            // Detaching removes the result from the clone's tree before it is handed out.
            r.detach();
            return;
        }
        throw new IllegalArgumentException(decodeChars(0, 56, 315));
    }

    @Override
    public Void visitNameExpr(NameExpr node5, Void p) {
        Void this_ = (Void) p;
        ReferenceInfo renamer = node5.getValue(TypeKeys.NAME_KEY);
        boolean flag;
        // A reference without a resolved target is only traversed.
        if (renamer != null && renamer.hasTarget()) {
            ContainerNode target = renamer.getTarget();
            MethodType targetMethod = (MethodType) target.owner;
            MethodSignature selectionMethod = this.context.signature;
            // the reference is replaced only when it points into the method being processed
            if (targetMethod == selectionMethod) {
                flag = true;
            } else if (targetMethod != null) {
                if ((selectionMethod != null) && Strings.equals(targetMethod.getName(), selectionMethod.getName())) {
                    flag = Strings.equals(targetMethod.getSignature(), selectionMethod.getSignature());
                } else {
                    flag = false;
                }
            } else {
                flag = false;
            }
            if (flag) {
                // A target with no mapping falls through, and the node's children are visited.
                Node2 n = this.replacements.get(target);
                if (n != null) {
                    // The node is replaced by a copy of the mapping, and its own children are not
                    // visited.
                    node5.replaceWith(n.clone());
                    return null;
                }
            }
        }
        visitChildren(node5, this_);
        return null;
    }
    /**
     * XORs each table entry in [beginIndex, endIndex) with key.
     */
    private static String  decodeChars(int beginIndex, int endIndex, int key) {
        char[] arrChar = new char[endIndex - beginIndex];
        for (int i = 0; i < endIndex - beginIndex; i++) {
            arrChar[i] = (char) (encodedChars12[beginIndex + i] ^ key);
        }
        return new String(arrChar);
    }
}
