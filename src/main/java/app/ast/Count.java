/*
 * Wraps an int as a node that a sink receives through visitTag, with shared ONE (1) and TWO (2)
 * instances. toString passes a 13-char decoded prefix, value and a 1-char tail to
 * text.Formatter.appendAndBuild.
 */
package app.ast;

/**
 * Node holding an integer value, with predefined shared instances.
 */
public class Count implements Action {
    private static short[] encoded = {
            16880, 16859, 16841, 16882, 16855, 16848, 16859, 16874, 16849, 16853, 16859, 16848,
            16837, 28777
    };
    public static final Count ONE;
    public static final Count TWO;
    public int value;

    static {
        ONE = new Count(0x1);
        TWO = new Count(0x2);
    }

    public Count(final int value) {
        this.value = value;
    }

    @Override
    public void accept(final Sink sink) {
        sink.visitTag(this);
    }

    @Override
    public String toString() {
        return text.Formatter.appendAndBuild(androidx.activity.result.a_2.a(decode(0, 13, 16830)), value, decode(13, 14, 28692));
    }

    /**
     * The output size is length - offset, so decode(13, 14, ...) reads just entry 13 and decode(0,
     * 13, ...) reads entries 0 to 12.
     */
    private static String decode(final int offset, final int length, final int scale) {
        final char[] chars = new char[length - offset];
        for (int i = 0; i < length - offset; ++i) {
            chars[i] = (char)((encoded[offset + i]) ^ scale);
        }
        return new String(chars);
    }
}
