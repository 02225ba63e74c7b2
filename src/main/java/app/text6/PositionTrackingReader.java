/*
 * A smali lexer that, whenever asked for the header of an invalid token, records the token's
 * position, text and message in its output buffer before returning the header the base lexer
 * builds. Nothing here clears output, so it holds every invalid token reported over the lexer's
 * life, one after another.
 */
package app.text6;

import com.android.tools.smali.smali.InvalidToken;
import com.android.tools.smali.smali.smaliFlexLexer;

import java.io.Reader;

import app.rewrite.NodeRewriter;

import codec.table.AbstractEmitter;

public final class PositionTrackingReader extends smaliFlexLexer {

    @Override
    public String getErrorHeader(InvalidToken node) {
        // The node is checked before any of its getters are called below.
        NodeRewriter.checkNotNullMessage(node, decodeText(0, 12, 4613));

        // The position goes in as [line,column]; each call appends, so entries from earlier errors
        // stay in front of it.
        output.append(AbstractEmitter.charBuilder('[').append(node.getLine()).append(',').append(node.getCharPositionInLine()).append(']').toString());

        // getText() and getMessage() are appended as objects, so a null value prints as "null" and does not
        // throw.
        output.append(androidx.activity.result.a_2.a(decodeText(12, 30, 8672)).append((Object) node.getText()).append(decodeText(30, 33, 3920)).append((Object) node.getMessage()).toString());
        // Appended last, after the message, so each recorded entry ends with this piece.
        output.append(decodeText(33, 34, 7848));

        // The node is recorded before delegating, so it stays in output even if super.getErrorHeader
        // throws.
        String token = super.getErrorHeader(node);
        // The method returns exactly the base lexer's header; the appends above are only a side
        // effect on output.
        NodeRewriter.checkNotNullParam(token, decodeText(34, 68, 5062));
        return token;
    }

    /**
     * This is assigned only after the smaliFlexLexer constructor returns, so getErrorHeader must not be
     * reached from inside that constructor.
     */
    public final StringBuilder output = new StringBuilder();

    /**
     * tabSize is passed unchanged to smaliFlexLexer.
     */
    public PositionTrackingReader(Reader input, int tabSize) {
        super(input, tabSize);
    }

    private static short[] encodedChars = new short[]{
            4716,
            4715,
            4723,
            4708,
            4713,
            4716,
            4705,
            4689,
            4714,
            4718,
            4704,
            4715,
            8640,
            8613,
            8594,
            8594,
            8591,
            8594,
            8640,
            8582,
            8591,
            8594,
            8640,
            8585,
            8590,
            8592,
            8597,
            8596,
            8640,
            8647,
            3959,
            3946,
            3952,
            7842,
            5045,
            5043,
            5046,
            5027,
            5044,
            5096,
            5025,
            5027,
            5042,
            4995,
            5044,
            5044,
            5033,
            5044,
            5006,
            5027,
            5031,
            5026,
            5027,
            5044,
            5102,
            5039,
            5032,
            5040,
            5031,
            5034,
            5039,
            5026,
            5010,
            5033,
            5037,
            5027,
            5032,
            5103
    };

    /**
     * Each char is the short at that index of encodedChars XORed with key, taken from start up to
     * end.
     */
    private static String decodeText(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
}
