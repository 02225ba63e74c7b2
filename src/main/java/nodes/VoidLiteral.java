/*
 * VoidLiteral is a typed node with no value of its own, holding only an optional position and a
 * Type given by the caller. It reports isComplete true and dispatches to visitVoidLiteral.
 * toString prints the type between decoded slices 0-20 and 20-21 of the table.
 */
package nodes;

import descriptor2.Type;

public class VoidLiteral extends TypedNode
{
    private static short[] encoded = {29219, 29208, 29185, 29185, 29224, 29205, 29213, 29215, 29192, 29214, 29214, 29188, 29186, 29187, 29206, 29209, 29204, 29213, 29192, 29264, 29476};
    
    public VoidLiteral(final int pos, final Type type) {
        super(pos, type);
    }
    
    /**
     * Without a position, this calls the single-argument TypedNode constructor.
     */
    public VoidLiteral(final Type type) {
        super(type);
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
        visitor.visitVoidLiteral(this);
    }
    
    @Override
    public boolean isComplete() {
        return true;
    }
    
    @Override
    public String toString() {
        return androidx.activity.result.a_2.a(decode(0, 20, 29293)).append(this.type).append(decode(20, 21, 29529))
                .toString();
    }
}
