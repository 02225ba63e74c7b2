/*
 * Joins the three parts by string concatenation, so a null value prints as "null".
 */
package app.format;

/**
 * String-building outline: a text, a value and a closing text.
 */
public final class Messages {
    private Messages() {
    }

    public static String format(String text, Object value, String tail) {
        return text + value + tail;
    }
}
