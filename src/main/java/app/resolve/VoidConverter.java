/*
 * Converter whose argument type is Void, so callers can only pass null as the argument.
 */
package app.resolve;

public interface VoidConverter<T> extends Converter<T, Void> {
}
