/*
 * Immutable; its length is end minus start, so Span(3, 7) covers 3, 4, 5 and 6.
 */
package span;

/**
 * A range of positions from start (inclusive) to end (exclusive).
 */
public class Span {
    public final int start;
    public final int end;

    public Span(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
