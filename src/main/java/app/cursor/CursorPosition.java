/*
 * An immutable text location: line, column and absolute index, all set once in the constructor.
 */
package app.cursor;

/**
 * A place in the editor's text: its line and column (both from 0) and its offset in the text.
 */
public final class CursorPosition {
    public final int line;
    public final int column;
    public final int index;

    public CursorPosition(int line, int column, int index) {
        this.line = line;
        this.column = column;
        this.index = index;
    }
}
