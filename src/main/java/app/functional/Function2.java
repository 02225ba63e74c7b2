/*
 * Single-argument mapping from an X value to a Y result.
 */
package app.functional;

public interface Function2<X, Y> {
    public abstract Y apply(X x);
}
