package app.value;

/**
 * A tree node that represents a constant (e.g. a string literal).
 */
public abstract class ConstantValue extends ValueNode {
    /**
     * Constructor.
     */
    public ConstantValue(byte tagId) {
        // The tag is stored unchanged on the base node.
        super(tagId);
    }
}
