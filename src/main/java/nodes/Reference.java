/*
 * Reference is a typed node with kind 3 that wraps a target expression, which getChild returns,
 * and carries an enabled flag. It dispatches to visitReference. toString prints the type and the
 * target between decoded slices of the table.
 */
package nodes;

import descriptor2.Type;

public class Reference extends TypedNode
{
    private static short[] encoded = {23225, 23195, 23177, 23182, 23231, 23170, 23178, 23176, 23199, 23177, 23177, 23187, 23189, 23188, 23169, 23193, 23195, 23177, 23182, 23258, 23250, 23539, 23546, 24501};
    
    public Expression target;
    
    /**
     * True unless the four-argument constructor is given false.
     */
    public boolean enabled;
    
    /**
     * The constructors differ in whether a position is passed and whether enabled is given
     * explicitly or defaults to true.
     */
    public Reference(final int index, final Type type, final Expression target) {
        super(index, type);
        this.target = target;
        this.enabled = true;
    }
    
    public Reference(final int index, final Type type, final Expression target, final boolean enabled) {
        super(index, type);
        this.target = target;
        this.enabled = enabled;
    }
    
    public Reference(final Type type, final Expression target) {
        super(type);
        this.target = target;
        this.enabled = true;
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
    public int kind() {
        return 3;
    }
    
    @Override
    public void accept(final Visitor visitor) {
        visitor.visitReference(this);
    }
    
    @Override
    public Expression getChild() {
        return this.target;
    }
    
    @Override
    public String toString() {
        // Slices 0-21, 21-23 and 23-24 use all 24 entries in order, each with its own key.
        return androidx.activity.result.a_2.a(decode(0, 21, 23290)).append(this.type).append(decode(21, 23, 23514))
                .append(this.target).append(decode(23, 24, 24520)).toString();
    }
}
