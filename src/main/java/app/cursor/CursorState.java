/*
 * An immutable pair of positions for the selection's two ends.
 */
package app.cursor;

/**
 * The editor's cursor: the start (left) and end (right) of its selection; both are the same
 * place when nothing is selected.
 */
public final class CursorState {
    public final CursorPosition left;
    public final CursorPosition right;

    public CursorState(CursorPosition left, CursorPosition right) {
        this.left = left;
        this.right = right;
    }

    public boolean isSelected() {
        // Only the offsets are compared, so two ends with different line and column values but the
        // same index count as no selection.
        return left.index != right.index;
    }
}
