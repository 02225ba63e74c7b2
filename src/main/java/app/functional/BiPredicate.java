/*
 * Yes-or-no test over a pair of values of two types.
 */
package app.functional;

public interface BiPredicate<X, Y> {
    public abstract boolean test(X x, Y y);
}
