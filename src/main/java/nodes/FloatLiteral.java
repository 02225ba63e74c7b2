/*
 * FloatLiteral is a node of PrimitiveType.FLOAT that wraps a float value and exposes it through
 * getWeight. One constructor passes a position index to TypedNode and the other does not. toString
 * places the value between two decoded slices of the table.
 */
package nodes;

import descriptor2.PrimitiveType;

public class FloatLiteral extends TypedNode
{
    private static short[] encoded = {22979, 23017, 23018, 23012, 23025, 22982, 23018, 23019, 23030, 23025, 23012, 23019, 23025, 22976, 23037, 23029, 23031, 23008, 23030, 23030, 23020, 23018, 23019, 23038, 22336};
    
    public float value;
    
    public FloatLiteral(final float val) {
        super(PrimitiveType.FLOAT);
        this.value = val;
    }
    
    public FloatLiteral(final int index, final float val) {
        super(index, PrimitiveType.FLOAT);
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
    public float getWeight() {
        return this.value;
    }
    
    @Override
    public void accept(final Visitor visitor) {
        visitor.visitFloatLiteral(this);
    }
    
    @Override
    public String toString() {
        // Slice 0-24 decodes the prefix and slice 24-25 the single closing entry, each with its
        // own key. The number is appended with StringBuilder's float formatting.
        return androidx.activity.result.a_2.a(decode(0, 24, 22917)).append(this.value).append(decode(24, 25, 22333))
                .toString();
    }
}
