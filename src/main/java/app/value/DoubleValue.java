/*
 * A ConstantValue with tag 6 that keeps a double in a mutable public field.
 */
package app.value;

/**
 * Double value.
 */
public class DoubleValue extends ConstantValue {
    public double value;
    
    /**
     * Constructor.
     */
    public DoubleValue(double value) {
        super((byte) 6);
        this.value = value;
    }
}
