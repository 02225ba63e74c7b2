/*
 * Removes a known suffix from a name when it is there.
 */
package app.text;

/** Suffix handling for names. */
public final class StringUtils {
	private StringUtils() {
	}

	/** The text without the suffix when it ends with it, else the text unchanged. */
	public static String stripSuffix(String text, String suffix) {
		// stripSuffix("MainActivity", "Activity") gives "Main"; a text that lacks the suffix comes
		// back unchanged.
		return text.endsWith(suffix) ? text.substring(0, text.length() - suffix.length()) : text;
	}
}
