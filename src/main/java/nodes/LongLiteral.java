/*
 * LongLiteral is a node of PrimitiveType.LONG that wraps a long value and exposes it through
 * getOffset. One constructor passes a position index to TypedNode and the other does not. toString
 * places the value between two decoded slices of the table.
 */
package nodes;

import descriptor2.PrimitiveType;

public class LongLiteral extends TypedNode
{
    private static short[] encoded = {17093, 17126, 17127, 17134, 17098, 17126, 17127, 17146, 17149, 17128, 17127, 17149, 17100, 17137, 17145, 17147, 17132, 17146, 17146, 17120, 17126, 17127, 17138, 16647};
    
    public long value;
    
    public LongLiteral(final int index, final long val) {
        super(index, PrimitiveType.LONG);
        this.value = val;
    }
    
    public LongLiteral(final long val) {
        super(PrimitiveType.LONG);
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
        visitor.visitLongLiteral(this);
    }
    
    @Override
    public long getOffset() {
        return this.value;
    }
    
    @Override
    public String toString() {
        // Slice 0-23 decodes the prefix and slice 23-24 the single closing entry, each with its
        // own key. The number is appended with StringBuilder's long formatting.
        return androidx.activity.result.a_2.a(decode(0, 23, 17033)).append(this.value).append(decode(23, 24, 16762))
                .toString();
    }
}
