/*
 * Wraps one boolean as a node that, on accept, hands itself to the sink's visitBoolLiteral;
 * toString builds its text from two pieces decoded out of the short table with value placed
 * between them.
 */
package app.ast;

/**
 * Node holding a boolean value.
 */
public class Break implements Action {
    private static short[] encoded = {
            29207, 29242, 29242, 29241, 29232, 29236, 29243, 29206, 29242, 29243, 29222, 29217,
            29236, 29243, 29217, 29185, 29242, 29246, 29232, 29243, 29230, 29298, 21363, 21289
    };
    public boolean value;

    public Break(final boolean value) {
        this.value = value;
    }

    @Override
    public void accept(final Sink sink) {
        sink.visitBoolLiteral(this);
    }

    @Override
    public String toString() {
        return androidx.activity.result.a_2.a(decode(0, 22, 29269)).append(value).append(decode(22, 24, 21332)).toString();
    }

    /**
     * XORs each entry from offset up to length - 1 with scale and returns those chars, so
     * decode(0, 22, ...) gives 22 chars and decode(22, 24, ...) gives 2.
     */
    private static String decode(final int offset, final int length, final int scale) {
        final char[] chars = new char[length - offset];
        for (int i = 0; i < length - offset; ++i) {
            chars[i] = (char)((encoded[offset + i]) ^ scale);
        }
        return new String(chars);
    }
}
