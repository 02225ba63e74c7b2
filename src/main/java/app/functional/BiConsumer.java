/*
 * Callback that takes two values and returns nothing, used for side effects.
 */
package app.functional;

public interface BiConsumer<X, Y> {
    public abstract void accept(X xn, Y yn);
}
