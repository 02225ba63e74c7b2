/*
 * A ConstantValue with tag 1 that keeps a String in a mutable public field.
 */
package app.value;

/**
 * String value.
 */
public class StringValue extends ConstantValue {
    public String value;
    
    /**
     * Constructor.
     */
    public StringValue(String value) {
        super((byte) 1);
        this.value = value;
    }
}
