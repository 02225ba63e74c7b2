/*
 * Handles a click in one of two modes, chosen by which constructor made the listener. Mode 0 comes
 * from an EditorPopup. It lexes the editor text as smali and selects the type 16 token on the
 * cursor line that covers both ends of the selection. If the tokens run out first, it scans the
 * lines with ParserPatterns.optionRule instead. Either way, it posts the chosen text through a
 * TaggedNode built on the popup's owner. Every other mode comes from a TreeFragment and opens a
 * PickerDialog rooted at external storage, with FileLoader handling the pick.
 */
package app.editor2;

import app.cache.CacheFiles;
import app.checklist.ParserPatterns;
import app.codec8.IntProgression;
import app.collect2.Utils;
import app.cursor.CursorPosition;
import app.cursor.CursorState;
import app.editor.FileLoader;
import app.editor.TreeFragment;
import com.android.tools.smali.smali.smaliFlexLexer;
import app.location.TaggedNode;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;
import picker.PickerDialog;
import app.rewrite.NodeRewriter;
import app.text.Capture;
import app.text.Group;
import app.text.Match;
import app.text.TextSplitter;

import android.os.Environment;
import android.view.View;

import io.github.rosemoe.sora.widget.CodeEditor;

import java.io.File;
import java.io.StringReader;
import java.util.Iterator;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Holds every message this listener uses; decodeString reads a slice from a start index to an
     * end index, each slice with its own key.
     */
    private static short[] encodedStrings = {-31517, -31489, -31490, -31516, -31565, -31577, -28759, -28760, -28763, -28744, -28765, -28738, -26190, -26189, -26178, -26205, -26184, -26203, -26119, -26205, -26190, -26193, -26205, -26119, -26205, -26184, -26236, -26205, -26203, -26178, -26183, -26192, -26113, -26114, -26642, -26649, -26630, -26649, -26640, -26708, -26644, -26649, -26630, -26634, -26666, -26643, -26647, -26649, -26644, -26710, -26709, -24856, -24845, -24841, -24839, -24846, -24910, -24856, -24839, -24860, -24856, -24705, -24707, -24724, -24739, -24736, -24724, -24707, -24726, -24714, -24711, -24716, -24757, -24724, -24713, -24726, -24711, -24705, -24707, -24740, -24719, -24726, -24707, -24709, -24724, -24713, -24726, -24735, -24784, -24783, -30997, -30998, -30985, -31629, -31646, -31623, -24690, -24648, -24655, -24648, -24642, -24663, -24579, -24648, -24652, -24663, -24651, -24648, -24657, -24579, -24589, -24647, -24648, -24667, -24579, -24645, -24652, -24655, -24648, -24587, -24658, -24588, -24579, -24654, -24657, -24579, -24644, -24579, -24658, -24652, -24653, -24646, -24655, -24648, -24579, -24589, -24644, -24659, -24650, -24579, -24645, -24652, -24655, -24648};

    /**
     * This is an EditorPopup when mode is 0 and a TreeFragment when mode is 1; onClick casts it by
     * mode, so the pair must stay as each constructor sets them.
     */
    public final Object target;
    public final int mode;

    public ActionClickListener(EditorPopup ep) {
        this.target = ep;
        this.mode = 0;
    }

    public ActionClickListener(TreeFragment frag) {
        this.target = frag;
        this.mode = 1;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                EditorPopup ep = (EditorPopup) this.target;
                NodeRewriter.checkNotNullMessage(ep, decodeString(0, 6, -31593));
                TaggedNode loc = new TaggedNode(ep.owner);
                CodeEditor editor = ep.editor;
                NodeRewriter.checkNotNullMessage(editor, decodeString(6, 12, -28724));
                CursorState state = editor.getCursor();
                String text = editor.getText().toString();
                // One label serves both null checks on the editor text, here and again in the
                // end-of-input branch.
                String srcKey = decodeString(12, 34, -26153);
                NodeRewriter.checkNotNullParam(text, srcKey);
                smaliFlexLexer lexer = new smaliFlexLexer(new StringReader(text), 31);
                lexer.setSuppressErrors(true);
                // Look for a type 16 token holding the whole selection; at end of input, match the lines instead
                while (true) {
                    Token tok = lexer.nextToken();
                    NodeRewriter.checkNotNullParam(tok, decodeString(34, 51, -26750));
                    CommonToken diag = (CommonToken) tok;
                    int type = diag.getType();
                    // Type -1 marks end of input, reached with no token match, so matching falls
                    // back to line patterns on a fresh copy of the editor text.
                    if (type == -1) {
                        String src = editor.getText().toString();
                        NodeRewriter.checkNotNullParam(src, srcKey);
                        Iterator<String> lines = TextSplitter.lines(src).iterator();
                        int idx = 0;
                        while (lines.hasNext()) {
                            String line = lines.next();
                            int lineIdx = idx++;
                            // idx only goes negative if it overflows after Integer.MAX_VALUE
                            // lines; the throw after the call makes sure this branch never falls
                            // through.
                            if (lineIdx < 0) {
                                Utils.throwArithmetic();
                                throw null;
                            }
                            Match m = ParserPatterns.optionRule.match(line);
                            if (m != null) {
                                Group g = (Group) m;
                                // Group 1 holds the span tested against the cursor, and groups 2
                                // and 3 hold the two values passed to postMessage.
                                Capture ln = g.groups.get(1);
                                NodeRewriter.checkNotNull(ln);
                                IntProgression lineNum = ln.range;
                                CursorPosition start = state.left;
                                if (start.line == lineIdx) {
                                    int colNum = start.column;
                                    int last = lineNum.last;
                                    boolean inRange = lineNum.first <= colNum && colNum <= last;
                                    if (inRange) {
                                        // The range's last column is inclusive while the selection
                                        // end is exclusive, so a range of 4..7 selects columns 4
                                        // up to 8.
                                        editor.setSelectionRegion(start.line, 0 + lineNum.first, state.right.line, last + 1);
                                        String code = (String) g.groupValues().get(2);
                                        String diag2 = (String) g.groupValues().get(3);
                                        loc.postMessage(code, diag2);
                                        return;
                                    }
                                }
                            }
                        }
                        return;
                    }
                    // Tokens of type 217 are skipped outright and the loop moves on to the next
                    // token.
                    if (type != 217) {
                        int row = diag.getLine() - 1;
                        int endPos = diag.getCharPositionInLine();
                        if (type == 16 && row == state.left.line) {
                            int textLen = diag.getText().length();
                            int end = textLen + endPos;
                            CursorPosition st = state.left;
                            int colInRange = st.column;
                            // Both bounds are inclusive: a token at column 5 with text of length 3
                            // gives end 8, so cursor columns 5 through 8 match, including the spot
                            // just after the token.
                            boolean inRange = endPos <= colInRange && colInRange <= end;
                            if (inRange) {
                                CursorPosition e = state.right;
                                int c2 = e.column;
                                boolean inRange2 = endPos <= c2 && c2 <= end;
                                if (inRange2) {
                                    // The token's own columns are selected, not the user's
                                    // selection, so a selection inside the token widens to cover
                                    // all of it.
                                    editor.setSelectionRegion(st.line, endPos, e.line, end);
                                    String parseError = diag.getText();
                                    NodeRewriter.checkNotNullParam(parseError, decodeString(51, 61, -24932));
                                    loc.postMessage(parseError, null);
                                    return;
                                }
                            }
                        }
                    }
                }

            // The mode 0 loop leaves only by return, so control never falls into this branch from
            // case 0; mode 1 and any other mode land here.
            default:
                TreeFragment frag = (TreeFragment) this.target;
                NodeRewriter.checkNotNullMessage(frag, decodeString(0, 6, -31593));
                CacheFiles properties = new CacheFiles();
                File root = Environment.getExternalStorageDirectory();
                NodeRewriter.checkNotNullParam(root, decodeString(61, 90, -24808));
                properties.dataFile = root;
                properties.entries = new String[]{decodeString(90, 93, -31089), decodeString(93, 96, -31726)};
                // Together with the two entries above, this configures the picker before it is
                // built; the dialog gets the properties at construction.
                properties.loadCount = 1;
                PickerDialog picker = new PickerDialog(frag.requireContext(), properties);
                picker.setTitle(decodeString(96, 144, -24611));
                picker.selectionListener = new FileLoader(frag, 0);
                picker.show();
                return;
        }
    }

    /**
     * The second argument is an end index, not a count, so decodeString(0, 6, k) yields six chars
     * from encodedStrings.
     */
    private static String decodeString(int start, int length, int xorKey) {
        char[] chars = new char[length - start];
        for (int i = 0; i < length - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ xorKey);
        }
        return new String(chars);
    }
}
