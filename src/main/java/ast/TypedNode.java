/*
 * A condition with one operand child under Terms.RIGHT_KEY and a leaf position that starts at
 * Position.ZERO. Matching compares only the operands of two TypedNode instances. firstLeafPosition
 * returns the stored field rather than a value computed from the children.
 */
package ast;

import app.format2.Position;
import app.util8.CoreUtils;
import html.select.EvalContext;
import html.select.Evaluator;

public final class TypedNode extends Condition {

    private static short[] encodedChars = {2084, 2083, 2102, 2085, 2083, 2075, 2104, 2100, 2102, 2083, 2110, 2104, 2105};

    /**
     * A public, writable field. Whatever it holds is what firstLeafPosition reports.
     */
    public Position leafPosition;

    public TypedNode(int position) {
        super(position);
        CoreUtils.checkNotNull(Position.ZERO, decodeString(0, 13, 2135));
        this.leafPosition = Position.ZERO;
    }

    // Decodes an XOR-encoded string from the table.
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public Position firstLeafPosition() {
        return this.leafPosition;
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext evalContext) {
        if (evaluator instanceof TypedNode) {
            // Only the operands are compared, and leafPosition plays no part in matching.
            return operand().matches2(((TypedNode) evaluator).operand(), evalContext);
        }
        return false;
    }

    public final Condition operand() {
        return firstChildOfType(Terms.RIGHT_KEY);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T t) {
        return visitor.visitTypedNode(this, t);
    }
}
