/*
 * A selector node with two child operands that is compared by structure against another node of
 * the same class. matches2 checks the left operand with the shared evaluation context and the
 * right operand through matchesStandalone, which takes no context. accept sends visitors to
 * visitBinaryNode.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public class BinaryNode2 extends Node {

    private static short[] encodedChars = {4010, 4024, 4024, 4014, 4025, 4031};

    /**
     * Built at class load from all six table entries. The table field above is initialized first
     * because it is declared earlier.
     */
    public static final Token TOKEN = new Token(decodeString(0, 6, 4043), 1);

    public BinaryNode2(int kind) {
        super(kind);
    }

    // Decodes an XOR-encoded string from the table.
    private static String decodeString(int start, int end, int key) {
        // end is exclusive, and each output char is the table entry at start + i XORed with key,
        // so both bounds must lie within the table.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext evalContext) {
        if (!(evaluator instanceof BinaryNode2)) {
            return false;
        }
        BinaryNode2 binaryTerm = (BinaryNode2) evaluator;
        // Both operands must match, and the right side is checked only when the left side matches.
        if (!leftOperand().matches2(binaryTerm.leftOperand(), evalContext) || !rightOperand().matchesStandalone(binaryTerm.rightOperand())) {
            return false;
        }
        return true;
    }

    public final Condition leftOperand() {
        return firstChildOfType(Terms.ALT_KEY);
    }

    public final Condition rightOperand() {
        return firstChildOfType(Terms.RIGHT_KEY);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T ctx) {
        return visitor.visitBinaryNode(this, ctx);
    }
}
