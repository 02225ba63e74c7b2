/*
 * Single-method interface that maps one input object to a result.
 */
package functional;

public interface Mapper<T, R> {
    R apply(T object);
}
