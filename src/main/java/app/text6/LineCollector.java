package app.text6;

import com.android.tools.smali.smali.smaliParser;

import app.grammar.Sections;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTree;

public final class LineCollector extends smaliParser {

    /**
     * Each written text is followed by one decoded separator character, including the last text
     * and any empty text.
     */
    public final StringBuilder output;

    public LineCollector(TokenStream state) {
        super(state);
    
        // This is set after super(state), so a write made from inside the smaliParser constructor
        // would find output null.
        this.output = new StringBuilder();
    }

    /**
     * Runs the parser's file rule. A recognition error that escapes the rule is reported like the
     * ones the rule reports itself, and then there is no file.
     */
    public Sections.Header parseHeader() {
        try {
            return new Sections.Header(smali_file().getTree());
        } catch (RecognitionException e) {
            reportError(e);
            return null;
        }
    }

    @Override
    public void emitErrorMessage(String text) {
        this.output.append(text);
        this.output.append(decodeText(0, 1, 8574));
    }
    
    private static short[] encodedChars = new short[]{
            8564
    };
    private static String decodeText(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
}
