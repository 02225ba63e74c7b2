package app.resolve;

/**
 * Converts a String to a new type.
 */
public interface Converter<T, ARG> {
	/**
	 * Parameters are untyped Objects; implementations cast from and arg themselves.
	 */
	Object convert(Object from, Object arg, Object resolver);
}
