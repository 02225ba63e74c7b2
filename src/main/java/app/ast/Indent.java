/*
 * Wraps an int as a node that hands itself to the sink's visitFlag, with ONE (1) and FOUR (4)
 * built once and shared. toString joins an 18-char decoded prefix, value and a 2-char tail through
 * text.Formatter.appendAndBuild.
 */
package app.ast;

/**
 * Node holding an integer value, with predefined shared instances.
 */
public class Indent implements Action {
    private static short[] encoded = {
            28943, 28968, 28989, 28974, 28968, 28945, 28989, 28974, 28983, 28985, 28974, 28936,
            28979, 28983, 28985, 28978, 28967, 29051, 20854, 20780
    };
    /**
     * The shared instances keep a public writable value, so changing ONE.value or FOUR.value
     * affects every place that uses them.
     */
    public static final Indent ONE;
    public static final Indent FOUR;
    public int value;

    static {
        ONE = new Indent(0x1);
        FOUR = new Indent(0x4);
    }

    public Indent(final int value) {
        this.value = value;
    }

    @Override
    public void accept(final Sink sink) {
        sink.visitFlag(this);
    }

    @Override
    public String toString() {
        return text.Formatter.appendAndBuild(androidx.activity.result.a_2.a(decode(0, 18, 29020)), value, decode(18, 20, 20817));
    }

    /**
     * Reads entries offset to length - 1: the prefix is entries 0 to 17, the tail entries 18 and
     * 19.
     */
    private static String decode(final int offset, final int length, final int scale) {
        final char[] chars = new char[length - offset];
        for (int i = 0; i < length - offset; ++i) {
            chars[i] = (char)((encoded[offset + i]) ^ scale);
        }
        return new String(chars);
    }
}
