/*
 * DoubleLiteral is a node of PrimitiveType.DOUBLE that wraps a double value and exposes it through
 * getRatio. One constructor passes a position index to TypedNode and the other does not. toString
 * places the value between two decoded slices of the table.
 */
package nodes;

import descriptor2.PrimitiveType;

public class DoubleLiteral extends TypedNode
{
    private static short[] encoded = {18952, 18979, 19001, 18990, 18976, 18985, 18959, 18979, 18978, 19007, 19000, 18989, 18978, 19000, 18953, 18996, 19004, 19006, 18985, 19007, 19007, 18981, 18979, 18978, 18999, 17286};
    
    public double value;
    
    public DoubleLiteral(final double val) {
        super(PrimitiveType.DOUBLE);
        this.value = val;
    }
    
    public DoubleLiteral(final int index, final double val) {
        super(index, PrimitiveType.DOUBLE);
        this.value = val;
    }
    
    // Recovers a string by XOR-ing a slice of the encoded table with the key.
    private static String decode(int start, int end, int key) {
        char[] result = new char[end - start];
        char ch;
        for (int i = 0; i < end - start; i++) {
            ch = (char) (encoded[start + i] ^ key);
            result[i] = ch;
        }
        return new String(result);
    }
    
    @Override
    public void accept(final Visitor visitor) {
        visitor.visitDoubleLiteral(this);
    }
    
    @Override
    public double getRatio() {
        return this.value;
    }
    
    @Override
    public String toString() {
        // Slice 0-25 decodes the prefix and slice 25-26 the single closing entry, each with its
        // own key. The number is appended with StringBuilder's double formatting.
        return androidx.activity.result.a_2.a(decode(0, 25, 19020)).append(this.value).append(decode(25, 26, 17403))
                .toString();
    }
}
