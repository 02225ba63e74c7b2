/*
 * Adds only comparator(), which names the ordering that iteration follows.
 */
package g3;

import java.util.Comparator;

/**
 * An iterable whose elements come in the order of its comparator.
 */
public interface SortedIterable<T> extends Iterable<T> {
    Comparator<? super T> comparator();
}
