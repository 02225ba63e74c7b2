package app.value;

/**
 * Pair value.
 */
public class PairValue extends ValueNode {
    public int first, second;
    
    /**
     * Constructor.
     */
    public PairValue(int first, int second) {
        // Tag 12; extends ValueNode directly, not ConstantValue.
        super((byte) 12);
        this.first = first;
        this.second = second;
    }
    
    /**
     * Gets the second entry.
     */
    public int getSecond() {
        return second;
    }
    
    /**
     * Gets the first entry.
     */
    public int getFirst() {
        return first;
    }
}
