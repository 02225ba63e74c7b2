/*
 * A ConstantValue with tag 4 that keeps a float in a mutable public field.
 */
package app.value;

/**
 * Float value.
 */
public class FloatValue extends ConstantValue {
    public float value;
    
    /**
     * Constructor.
     */
    public FloatValue(float value) {
        super((byte) 4);
        this.value = value;
    }
}
