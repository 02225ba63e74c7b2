package nodes;

import descriptor2.PrimitiveType;

/**
 * Typed PrimitiveType.VOID. Operand and Wrapper return the shared INSTANCE instead of null when
 * they hold no expression.
 */
public class NullLiteral extends TypedNode
{
    private static short[] encoded = {16460, 16493, 16455, 16506, 16498, 16496, 16487, 16497, 16497, 16491, 16493, 16492};
    
    public static final NullLiteral INSTANCE;
    
    public NullLiteral() {
        super(PrimitiveType.VOID);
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
        visitor.visitNull(this);
    }
    
    @Override
    public String toString() {
        // Decodes the whole 12-entry table with a fixed key, so every instance prints the same
        // text.
        return decode(0, 12, 16386);
    }
    
    static {
        INSTANCE = new NullLiteral();
    }
}
