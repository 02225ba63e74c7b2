/*
 * Holds one captured group as an unchanging pair of its text and its index range in the input.
 */
package app.text;

import app.codec8.IntRange;

/**
 * One group of a match: its text and where it lies in the input (first and last index).
 */
public final class Capture {
    public final String value;
    /**
     * The range is inclusive at both ends: a group over "ab" at index 4 has range 4..5.
     */
    public final IntRange range;

    public Capture(String value, IntRange range) {
        this.value = value;
        this.range = range;
    }

    @Override
    public String toString() {
        return "Capture(value=" + value + ", range=" + range + ")";
    }
}
