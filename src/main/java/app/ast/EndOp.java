/*
 * Wraps a text token as a node that reaches the sink through visitLambda. The static block builds
 * six shared instances: LOCAL and LOCAL_ALIAS hold the same decoded one-char String, FIELD and
 * FIELD_ALIAS likewise, GLOBAL its own, and EMPTY the empty string.
 */
package app.ast;

import androidx.appcompat.widget.x_2;

/**
 * Node holding a text value, with predefined shared instances.
 */
public class EndOp implements Action {
    private static short[] encoded = {
            11795, 3246, 6962, 30660, 30703, 30693, 30659, 30701, 30702, 30690, 30698, 30677, 30702,
            30698, 30692, 30703, 30714, 30630, 29698, 29784
    };
    public static final EndOp LOCAL;
    public static final EndOp GLOBAL;
    public static final EndOp LOCAL_ALIAS;
    public static final EndOp FIELD;
    public static final EndOp FIELD_ALIAS;
    public static final EndOp EMPTY;
    public String text;

    static {
        // The locals keep each decoded string so the alias reuses the same String object without
        // decoding again; the aliases are still separate EndOp objects, so an == test tells LOCAL
        // from LOCAL_ALIAS.
        final String local;
        final String field;
        LOCAL = new EndOp(local = decode(0, 1, 11886));
        GLOBAL = new EndOp(decode(1, 2, 3315));
        LOCAL_ALIAS = new EndOp(local);
        FIELD = new EndOp(field = decode(2, 3, 6939));
        FIELD_ALIAS = new EndOp(field);
        EMPTY = new EndOp("");
    }

    public EndOp(final String text) {
        this.text = text;
    }

    @Override
    public void accept(final Sink sink) {
        sink.visitLambda(this);
    }

    @Override
    public String toString() {
        // The prefix spans entries 3 to 17, 15 chars, and the tail entries 18 and 19; entries 0 to
        // 2 serve the shared tokens.
        return x_2.a(androidx.activity.result.a_2.a(decode(3, 18, 30593)), text, decode(18, 20, 29733));
    }

    private static String decode(final int offset, final int length, final int scale) {
        final char[] chars = new char[length - offset];
        for (int i = 0; i < length - offset; ++i) {
            chars[i] = (char)((encoded[offset + i]) ^ scale);
        }
        return new String(chars);
    }
}
