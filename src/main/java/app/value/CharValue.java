/*
 * Holds a char's value as an int under ValueNode tag 16, directly below ValueNode rather than
 * ConstantValue.
 */
package app.value;

/**
 * Char value.
 */
public class CharValue extends ValueNode {
    public int value;
    
    /**
     * Constructor.
     */
    public CharValue(int value) {
        super((byte) 16);
        this.value = value;
    }
}
