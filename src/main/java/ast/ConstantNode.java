/*
 * Literal condition holding a value, a label and a Position. matches2 compares values with another
 * non-top-level ConstantNode, and NO_VALUE on this side matches any such node. firstLeafPosition
 * falls back to Position.ZERO when valueType has been set to null.
 */
package ast;

import app.format2.Position;
import app.util8.CoreUtils;
import html.select.EvalContext;
import html.select.Evaluator;

public class ConstantNode extends Condition {
    private static short[] encodedChars15;

    public String label;
    /**
     * Sentinel object, compared by identity.
     */
    public static final Object NO_VALUE;

    static {
        short[] encodedData = new short[5];
        encodedData[0] = 2903;
        encodedData[1] = 2834;
        encodedData[2] = 2845;
        encodedData[3] = 2826;
        encodedData[4] = 2903;
        encodedChars15 = encodedData;

        NO_VALUE = new Object();
    }
    /**
     * valueType starts at Position.ZERO and label starts empty; both are public fields and may be
     * reassigned later.
     */
    public ConstantNode(int kind, Object value) {
        super(kind);

        this.value = value;

        this.valueType = Position.ZERO;
        this.label = "";
    }

    public Position valueType;
    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T model) {
        return visitor.visitConstant(this, model);
    }
    public Object value;

    @Override
    public boolean matches2(Evaluator other, EvalContext context) {
        boolean matches = false;
        boolean zero = other instanceof ConstantNode;
        if (zero) {
            ConstantNode node = (ConstantNode) other;
            // A top-level other node never matches, whatever its value.
            if (!other.isTopLevel()) {
                Object content = this.value;
                zero = content == NO_VALUE;
                if (zero || content == decodeChars(0, 5, 2931) && ((ConstantNode) node).value instanceof String) {
                    matches = true;
                } else {
                    // Values other than the sentinel are compared with CoreUtils.nullSafeEquals.
                    matches = CoreUtils.nullSafeEquals(content, ((ConstantNode) node).value);
                }
            }
        }
        return matches;
    }
    /**
     * XORs each table entry in [beginIndex, endIndex) with key.
     */
    private static String decodeChars(int beginIndex, int endIndex, int key) {
        char[] arrChar = new char[(endIndex - beginIndex)];
        for (int i2 = 0; i2 < (endIndex - beginIndex); i2++) {
            arrChar[i2] = (char) (encodedChars15[beginIndex + i2] ^ key);
        }
        return new String(arrChar);
    }
    @Override
    public Position firstLeafPosition() {
        // valueType is public and can be set to null; ZERO is returned in that case.
        if (this.valueType == null) {
            return Position.ZERO;
        }
        return this.valueType;
    }
}
