package app.collect;

/**
 * Defines a filter.
 *
 * @param <T> type of the elements to test
 */
public interface Filter<T> {

    /**
     * Returns true if elem is accepted.
     */
    boolean test(T elem);
}
