/*
 * Appends to the caller's builder in place, so the builder holds the full text after the call as
 * well.
 */
package app.format;

/**
 * Ends a message being built: appends the value and the closing text and returns the whole.
 */
public class Formatter {
	public static String finish(StringBuilder builder, Object value, String tail) {
		return builder.append(value).append(tail).toString();
	}
}
