/*
 * A ConstantValue with tag 5 that keeps a long in a mutable public field.
 */
package app.value;

/**
 * Long value.
 */
public class LongValue extends ConstantValue {
    public long value;
    
    /**
     * Constructor.
     */
    public LongValue(long value) {
        super((byte) 5);
        this.value = value;
    }
}
