/*
 * Wraps an int as a node that the sink gets through visitIntNode, with no shared instances;
 * toString hands a 16-char decoded prefix, value and a 1-char tail to
 * text.Formatter.appendAndBuild.
 */
package app.ast;

/**
 * Node holding an integer value.
 */
public class Event implements Action {
    private static short[] encoded = {
            24213, 24240, 24247, 24252, 24215, 24236, 24244, 24251, 24252, 24235, 24205, 24246,
            24242, 24252, 24247, 24226, 29639
    };
    public int value;

    public Event(final int value) {
        this.value = value;
    }

    @Override
    public void accept(final Sink sink) {
        sink.visitIntNode(this);
    }

    @Override
    public String toString() {
        return text.Formatter.appendAndBuild(androidx.activity.result.a_2.a(decode(0, 16, 24281)), value, decode(16, 17, 29626));
    }

    /**
     * Each call builds a new String, so every toString call decodes both pieces again.
     */
    private static String decode(final int offset, final int length, final int scale) {
        final char[] chars = new char[length - offset];
        for (int i = 0; i < length - offset; ++i) {
            chars[i] = (char)((encoded[offset + i]) ^ scale);
        }
        return new String(chars);
    }
}
