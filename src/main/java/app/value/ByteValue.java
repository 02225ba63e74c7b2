/*
 * Holds a byte's value as an int under ValueNode tag 7, directly below ValueNode rather than
 * ConstantValue.
 */
package app.value;

/**
 * Byte value.
 */
public class ByteValue extends ValueNode {
    public int value;
    
    /**
     * Constructor.
     */
    public ByteValue(int value) {
        super((byte) 7);
        this.value = value;
    }
}
