/*
 * Holds a label's int value under ValueNode tag 8, directly below ValueNode rather than
 * ConstantValue.
 */
package app.value;

/**
 * Label value.
 */
public class LabelValue extends ValueNode {
    public int value;
    
    /**
     * Constructor.
     */
    public LabelValue(int value) {
        super((byte) 8);
        this.value = value;
    }
}
