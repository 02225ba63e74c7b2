/*
 * Joins a message and a fixed ending into one string; a null message becomes the text null.
 */
package app.strings;

/**
 * String-building outline: a message followed by a fixed ending.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static String messageOr(String message, String ending) {
        return String.valueOf(message).concat(ending);
    }
}
