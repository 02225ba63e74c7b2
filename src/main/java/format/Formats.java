/*
 * Concatenates text, the decimal form of value and tail, e.g. format("a", 3, "b") gives a3b.
 */
package format;

/**
 * String-building outline: a text, a number and a closing text.
 */
public final class Formats {
    private Formats() {
    }

    public static String format(String text, int value, String tail) {
        return text + value + tail;
    }
}
