/*
 * Zero-argument source that produces a value of type T on demand.
 */
package app.functional;

public interface Supplier<T> {
    T get();
}
