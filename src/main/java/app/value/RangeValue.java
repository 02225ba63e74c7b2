package app.value;

/**
 * Range value.
 */
public class RangeValue extends ValueNode {
    public int start, end;
    
    /**
     * Constructor.
     */
    public RangeValue(int start, int end) {
        // Tag 19; extends ValueNode directly, not ConstantValue.
        super((byte) 19);
        this.start = start;
        this.end = end;
    }
    
    /**
     * Gets the start point.
     */
    public int getStart() {
        return start;
    }
    
    /**
     * Gets the end point.
     */
    public int getEnd() {
        return end;
    }
}
