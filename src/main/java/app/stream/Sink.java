package app.stream;

/**
 * A property whose value has type V (the Kotlin KProperty shape); Stream adds reading it from a
 * receiver.
 */
public interface Sink<V> {
}
