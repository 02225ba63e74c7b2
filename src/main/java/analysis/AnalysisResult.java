/*
 * Collects what one analyzer run produces: spans and blocks are appended as they are found, then
 * finish records the line count. The lists only grow; nothing here sorts, merges or removes
 * entries.
 */
package analysis;

import blocks.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * What a language analyzer found in the editor's text: the colour spans (each runs from its line
 * and column to the next span), the code blocks, and the analyzer's own extra data.
 */
public class AnalysisResult {

    /** A span of one colour id, starting at line and column. */
    public static final class Span {
        public final int line;
        public final int column;
        public final int type;

        public Span(int line, int column, int type) {
            this.line = line;
            this.column = column;
            this.type = type;
        }
    }

    /** The colour id of plain text. */
    public static final int NORMAL = 5;

    public final List<Span> spans = new ArrayList<>();
    public final List<Item> blocks = new ArrayList<>();
    public Object extra;
    public int depth;
    public int lineCount;

    public void addSpan(int line, int column, int type) {
        spans.add(new Span(line, column, type));
    }

    /** A plain-text span at the start of the text. */
    public void addDefaultSpan() {
        addSpan(0, 0, NORMAL);
    }

    /**
     * Returns a fresh Item without adding it to blocks, so the caller must add it itself.
     */
    public Item obtainBlock() {
        return new Item();
    }

    /** Ends the analysis at the given last line. */
    public void finish(int line) {
        // Lines are counted from zero, so the count is one past the last index: finish(9) gives
        // lineCount 10.
        lineCount = line + 1;
    }
}
