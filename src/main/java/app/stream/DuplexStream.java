/*
 * Combines Stream<T, V> with Sink<V> and declares no members of its own.
 */
package app.stream;

public interface DuplexStream<T, V> extends Stream<T, V>, Sink<V> {
}
