/*
 * Wraps an int as a node that hands itself to the sink's visitCount. ONE and FOUR are built once
 * in the static block and shared. toString joins a 16-char decoded prefix, value and a 2-char
 * decoded tail through text.Formatter.appendAndBuild.
 */
package app.ast;

/**
 * Node holding an integer value, with predefined shared instances.
 */
public class CloseOp implements Action {
    private static short[] encoded = {
            18846, 18869, 18879, 18838, 18874, 18857, 18864, 18878, 18857, 18831, 18868, 18864,
            18878, 18869, 18848, 18940, 29899, 29841
    };
    /**
     * ONE and FOUR are single shared objects whose value field stays public and writable, so
     * assigning to it changes what every holder of the constant sees.
     */
    public static final CloseOp ONE;
    public static final CloseOp FOUR;
    public int value;

    static {
        ONE = new CloseOp(0x1);
        FOUR = new CloseOp(0x4);
    }

    public CloseOp(final int value) {
        this.value = value;
    }

    @Override
    public void accept(final Sink sink) {
        sink.visitCount(this);
    }

    @Override
    public String toString() {
        return text.Formatter.appendAndBuild(androidx.activity.result.a_2.a(decode(0, 16, 18907)), value, decode(16, 18, 29932));
    }

    private static String decode(final int offset, final int length, final int scale) {
        final char[] chars = new char[length - offset];
        for (int i = 0; i < length - offset; ++i) {
            chars[i] = (char)((encoded[offset + i]) ^ scale);
        }
        return new String(chars);
    }
}
