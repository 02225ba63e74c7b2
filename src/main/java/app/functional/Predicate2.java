/*
 * Yes-or-no test applied to a single value of type X.
 */
package app.functional;

public interface Predicate2<X> {
    public abstract boolean test(X x);
}
