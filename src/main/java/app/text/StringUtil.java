/*
 * Tests whether text begins or ends with another string through String.regionMatches, ignoring
 * case when asked.
 */
package app.text;

/**
 * Prefix and suffix tests, optionally ignoring case.
 */
public final class StringUtil {
    private StringUtil() {}

    public static boolean startsWith(String text, String prefix, boolean ignoreCase, int mask) {
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase, int mask) {
        // A suffix longer than the text gives a negative offset, for which regionMatches returns
        // false.
        return text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }
}
