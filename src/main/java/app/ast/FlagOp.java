/*
 * Wraps a text token as a node delivered through the sink's visitMarker. Six shared instances come
 * from the static block: ALPHA and GAMMA hold one decoded one-char String, DELTA and EPSILON
 * another, BETA a third, and EMPTY the empty string.
 */
package app.ast;

import androidx.appcompat.widget.x_2;

/**
 * Node holding a text value, with predefined shared instances.
 */
public class FlagOp implements Action {
    private static short[] encoded = {
            6682, 5410, 2636, 28716, 28683, 28702, 28685, 28683, 28733, 28691, 28688, 28700, 28692,
            28715, 28688, 28692, 28698, 28689, 28676, 28760, 24127, 24165
    };
    public static final FlagOp ALPHA;
    public static final FlagOp BETA;
    public static final FlagOp GAMMA;
    public static final FlagOp DELTA;
    public static final FlagOp EPSILON;
    public static final FlagOp EMPTY;
    public String text;

    static {
        final String alpha;
        final String delta;
        // Assigning inside the constructor call keeps the decoded string for GAMMA, which then
        // shares it while being a distinct FlagOp object; the same holds for DELTA and EPSILON.
        ALPHA = new FlagOp(alpha = decode(0, 1, 6753));
        BETA = new FlagOp(decode(1, 2, 5497));
        GAMMA = new FlagOp(alpha);
        DELTA = new FlagOp(delta = decode(2, 3, 2660));
        EPSILON = new FlagOp(delta);
        EMPTY = new FlagOp("");
    }

    public FlagOp(final String text) {
        this.text = text;
    }

    @Override
    public void accept(final Sink sink) {
        sink.visitMarker(this);
    }

    @Override
    public String toString() {
        // Entries 3 to 19 give the 17-char prefix and entries 20 and 21 the tail; each piece uses
        // its own scale, so a range read with another key gives other chars.
        return x_2.a(androidx.activity.result.a_2.a(decode(3, 20, 28799)), text, decode(20, 22, 24088));
    }

    private static String decode(final int offset, final int length, final int scale) {
        final char[] chars = new char[length - offset];
        for (int i = 0; i < length - offset; ++i) {
            chars[i] = (char)((encoded[offset + i]) ^ scale);
        }
        return new String(chars);
    }
}
