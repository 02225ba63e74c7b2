/*
 * Holds a supplier and calls it on each iterator() call, so nothing is computed before iteration
 * and each iteration starts from whatever the supplier returns.
 */
package seq;

import app.codec8.IntRange;

import java.util.Iterator;
import java.util.function.Supplier;

/**
 * A lazily computed sequence of ranges of a text (the pieces between delimiters).
 */
public final class MatchSequence {
    private final Supplier<Iterator<IntRange>> source;

    public MatchSequence(Supplier<Iterator<IntRange>> source) {
        this.source = source;
    }

    public Iterator<IntRange> iterator() {
        return source.get();
    }
}
