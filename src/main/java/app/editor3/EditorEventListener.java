/*
 * Callbacks an editor widget sends to a listener: before and after a text replacement, when
 * attached, when it receives new text, and when the selection changes. The replacement pair
 * carries the same arguments, so a listener can record state in beforeReplace and compare it in
 * afterReplace.
 */
package app.editor3;

import app.cursor.CursorState;

public interface EditorEventListener {
    void afterReplace(io.github.rosemoe.sora.widget.CodeEditor editor, CharSequence text, int block, int line, int column, int col2, CharSequence oldText);

    void beforeReplace(io.github.rosemoe.sora.widget.CodeEditor editor, CharSequence text, int block, int line, int column, int col2, CharSequence oldText);

    void onAttached(io.github.rosemoe.sora.widget.CodeEditor editor);

    void onNewText(io.github.rosemoe.sora.widget.CodeEditor editor, CharSequence text);

    void onSelectionChanged(io.github.rosemoe.sora.widget.CodeEditor editor, CursorState cursor);
}
