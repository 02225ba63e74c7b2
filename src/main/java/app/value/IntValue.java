/*
 * A ConstantValue with tag 3 that keeps an int in a mutable public field.
 */
package app.value;

/**
 * Int value.
 */
public class IntValue extends ConstantValue {
    public int value;
    
    /**
     * Constructor.
     */
    public IntValue(int value) {
        super((byte) 3);
        this.value = value;
    }
}
