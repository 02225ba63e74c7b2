/*
 * Holds one raw comparator that uses compareTo; a non-Comparable first value throws
 * ClassCastException and a null one throws NullPointerException.
 */
package compare;

import java.util.Comparator;

/**
 * Comparators of comparable values.
 */
public final class Comparators {
    private Comparators() {}

    /** Natural order. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final Comparator NATURAL = (first, second) -> ((Comparable) first).compareTo(second);
}
