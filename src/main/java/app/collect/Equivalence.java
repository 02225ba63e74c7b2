/*
 * Declares a two-argument test for whether two values count as equivalent.
 */
package app.collect;

public interface Equivalence<T> {
    boolean equivalent(T a, T b);
}
