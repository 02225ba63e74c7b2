package app.value;

/**
 * A node of a constant tree
 */
public abstract class ValueNode {
    /**
     * Identifies the node kind; each subclass passes a fixed value.
     */
    public byte tag;
    
    /**
     * Constructor.
     */
    public ValueNode(byte tagId) {
        tag = tagId;
    }
}
