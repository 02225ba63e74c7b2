/*
 * Uses Java string concatenation, so concat(null, 5) gives "null5".
 */
package text;

/**
 * String-building outline: a text followed by a number.
 */
public final class Descriptors {
    private Descriptors() {
    }

    public static String concat(String text, int value) {
        return text + value;
    }
}
