/*
 * Builds a StringBuilder holding first then second; a null first throws, while a null second
 * appends "null".
 */
package codec2;

/**
 * Joins two strings into a builder that callers keep appending to.
 */
public final class Strings {
    private Strings() {
    }

    public static StringBuilder concat(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
