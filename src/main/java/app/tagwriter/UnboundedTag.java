/*
 * An Operator with the highest possible priority that writes nothing and always returns true from
 * writeTo.
 */
package app.tagwriter;

import app.format.ValueWriter;

/**
 * Unbounded range.
 */
public class UnboundedTag extends Operator {
    /**
     * Constructor.
     */
    public UnboundedTag(int length) {
        super(length);
    }

    @Override
    public double getPriority() {
        return Integer.MAX_VALUE;
    }
    
    @Override
    public boolean writeTo(ValueWriter o) {
        return true;
    }
}
