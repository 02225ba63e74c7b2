/*
 * Passes each iterator() call on to the sequence, so every for-each loop makes a new call to the
 * sequence's supplier.
 */
package seq;

import app.codec8.IntRange;

import java.util.Iterator;

/**
 * A sequence of ranges seen as an Iterable.
 */
public final class MatchIterable implements Iterable<IntRange> {
    private final MatchSequence sequence;

    public MatchIterable(MatchSequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public Iterator<IntRange> iterator() {
        return sequence.iterator();
    }
}
