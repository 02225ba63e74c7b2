/*
 * Assignment is a Binding node that also carries a scope expression, stored in receiver and
 * returned by getScope. It reports kind 1 and isOptional true. It dispatches to visitAssignment
 * instead of the inherited visitBinding. toString builds its text from decoded slices of the
 * table, joined with target, alias and annotationName.
 */
package nodes;

import descriptor2.Term;
import descriptor2.Type;

public class Assignment extends Binding
{
    /**
     * Character table for toString. Each slice is recovered by decode with the key given at its
     * call site, so entries, slice bounds and keys must change together.
     */
    private static short[] encoded = {20059, 20083, 20066, 20094, 20089, 20082, 20063, 20088, 20064, 20089, 20085, 20087, 20066, 20095, 20089, 20088, 20051, 20078, 20070, 20068, 20083, 20069, 20069, 20095, 20089, 20088, 20077, 20085, 20087, 20090, 20090, 20022, 29276, 29266, 29276, 20724, 17901, 17849};
    
    /**
     * No constructor sets this field, so it stays null until it is assigned from outside.
     */
    public Term resolved;
    
    public ExprNode receiver;
    
    public Assignment(final int pos, final Type type, final Expression target, final String name, final String alias, final String key, final ExprNode scope) {
        super(pos, type, target, name, alias, key);
        // Only this last argument is kept in Assignment; Binding receives the other five.
        this.receiver = scope;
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
        return 1;
    }
    
    @Override
    public boolean isOptional() {
        return true;
    }
    
    @Override
    public void accept(final Visitor visitor) {
        visitor.visitAssignment(this);
    }
    
    @Override
    public ExprNode getScope() {
        return this.receiver;
    }
    
    @Override
    public String toString() {
        // Slices 0-32, 32-35, 35-36 and 36-38 cover all 38 table entries in order. The x_2 helper
        // receives the finished builder together with annotationName and the last slice.
        return androidx.appcompat.widget.x_2.a(androidx.activity.result.a_2.a(decode(0, 32, 19990)).append(this.target)
                .append(decode(32, 35, 29308)).append(this.alias).append(decode(35, 36, 20700)), this.annotationName,
                decode(36, 38, 17860));
    }
}
