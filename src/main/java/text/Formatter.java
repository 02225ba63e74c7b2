/*
 * Appends to the caller's builder, which keeps the added text; the result is the builder's whole
 * content, not only the new part.
 */
package text;

/**
 * String-building outline: appends a number and a closing piece to a builder and returns the text.
 */
public final class Formatter {
    private Formatter() {
    }

    public static String appendAndBuild(StringBuilder sb, int value, String tail) {
        sb.append(value);
        sb.append(tail);
        return sb.toString();
    }
}
