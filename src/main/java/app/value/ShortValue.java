/*
 * Holds a short's value as an int under ValueNode tag 15, directly below ValueNode rather than
 * ConstantValue.
 */
package app.value;

/**
 * Short value.
 */
public class ShortValue extends ValueNode {
    public int value;
    
    /**
     * Constructor.
     */
    public ShortValue(int dummy, int value) {
        super((byte) 15);
        this.value = value;
    }
}
