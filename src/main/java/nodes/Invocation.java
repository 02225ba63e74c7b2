/*
 * Invocation is a typed node for a call on a target expression and carries three strings:
 * receiver, name and signature. The generic accessors map them as getChild to target, getKey to
 * receiver, getName to name and getSuffix to signature. toString interleaves the type, target,
 * name and signature with five decoded slices of the table.
 */
package nodes;

import descriptor2.Type;

public class Invocation extends TypedNode
{
    /**
     * toString uses five slices, 0-30, 30-43, 43-50, 50-63 and 63-64, each decoded with its own
     * key. Slice bounds and keys must stay in step with these 64 entries.
     */
    private static short[] encoded = {18810, 18773, 18777, 18768, 18776, 18798, 18777, 18778, 18777, 18766, 18777, 18770, 18783, 18777, 18809, 18756, 18764, 18766, 18777, 18767, 18767, 18773, 18771, 18770, 18759, 18760, 18757, 18764, 18777, 18689, 28702, 28690, 28759, 28746, 28738, 28736, 28759, 28737, 28737, 28763, 28765, 28764, 28687, 24214, 24218, 24276, 24283, 24279, 24287, 24199, 20465, 20477, 20409, 20408, 20398, 20414, 20399, 20404, 20397, 20393, 20402, 20399, 20448, 20122};
    
    public Expression target;
    
    public String receiver;
    
    public String name;
    
    public String signature;
    
    /**
     * The value parameter is stored in receiver. The second constructor is the same except that it
     * takes no position.
     */
    public Invocation(final int pos, final Type type, final Expression target, final String value, final String name, final String signature) {
        super(pos, type);
        this.target = target;
        this.receiver = value;
        this.name = name;
        this.signature = signature;
    }
    
    public Invocation(final Type type, final Expression target, final String value, final String name, final String signature) {
        super(type);
        this.target = target;
        this.receiver = value;
        this.name = name;
        this.signature = signature;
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
        visitor.visitInvocation(this);
    }
    
    @Override
    public String getName() {
        return this.name;
    }
    
    @Override
    public Expression getChild() {
        return this.target;
    }
    
    @Override
    public String getKey() {
        return this.receiver;
    }
    
    @Override
    public String getSuffix() {
        return this.signature;
    }
    
    @Override
    public String toString() {
        // The finished builder, the signature and the last slice go to the x_2 helper, in the same
        // pattern as Assignment.toString.
        return androidx.appcompat.widget.x_2.a(androidx.activity.result.a_2.a(decode(0, 30, 18748)).append(this.type)
                .append(decode(30, 43, 28722)).append(this.target).append(decode(43, 50, 24250)).append(this.name)
                .append(decode(50, 63, 20445)), this.signature, decode(63, 64, 20199));
    }
}
