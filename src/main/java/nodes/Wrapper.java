/*
 * Wrapper holds either an expression or a type in one Object field, and kind records which
 * constructor was used. Every accessor switches on kind. Kind 0 is open, reports type INT_FLAGGED
 * and exposes its expression through getChild. Kind 1 is valid, reports the wrapped type and has
 * no child expression. accept sends kind 0 to visitWrapperTyped and every other kind to
 * visitWrapper.
 */
package nodes;

import descriptor2.PrimitiveType;
import descriptor2.Type;

public class Wrapper extends BaseNode
{
    private static short[] encoded = {23316, 23218, 23195, 23184, 23193, 23178, 23190, 23227, 23174, 23182, 23180, 23195, 23181, 23181, 23191, 23185, 23184, 23173, 21488, 21462, 21459, 21446, 21457, 21478, 21467, 21459, 21457, 21446, 21456, 21456, 21450, 21452, 21453, 21464};
    
    // 0 wraps an expression, any other value wraps a type.
    public final int kind;
    
    /**
     * An Expression when kind is 0 and a Type otherwise. The casts in type, getChild and toString
     * depend on this pairing.
     */
    public Object operand;
    
    public Wrapper(final int pos, final Expression operand) {
        super(pos);
        this.kind = 0;
        this.operand = operand;
    }
    
    public Wrapper(final int pos, final Type operand) {
        super(pos);
        this.kind = 1;
        this.operand = operand;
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
        switch (this.kind) {
            case 0: {
                visitor.visitWrapperTyped(this);
                break;
            }
            default: {
                visitor.visitWrapper(this);
                break;
            }
        }
    }
    
    @Override
    public boolean isOpen() {
        switch (this.kind) {
            case 0: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    @Override
    public boolean isValid() {
        // The reverse of isOpen for both kinds.
        switch (this.kind) {
            case 1: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    @Override
    public Type type() {
        switch (this.kind) {
            case 0: {
                // The wrapped expression's own type is not consulted; the result is the fixed
                // INT_FLAGGED.
                return PrimitiveType.INT_FLAGGED;
            }
            default: {
                return (Type) this.operand;
            }
        }
    }
    
    @Override
    public Expression getChild() {
        switch (this.kind) {
            case 0: {
                return (Expression)this.operand;
            }
            default: {
                return NullLiteral.INSTANCE;
            }
        }
    }
    
    @Override
    public String toString() {
        // Slice 0-1 is the shared closing text. Slice 1-18 prefixes an expression and slice 18-34
        // a type, which covers all 34 entries.
        final String suffix = decode(0, 1, 23401);
        switch (this.kind) {
            case 0: {
                return decode(1, 18, 23294) + (Expression)this.operand + suffix;
            }
            default: {
                return decode(18, 34, 21411) + (Type)this.operand + suffix;
            }
        }
    }
}
