/*
 * Implements the editor listener with every callback empty except onSelectionChanged, which runs
 * the stored action. Replacements, attachment and new text are all ignored.
 */
package app.events;

import app.cursor.CursorState;
import app.editor3.EditorEventListener;
import app.text3.Action;

import io.github.rosemoe.sora.widget.CodeEditor;

/**
 * An editor event listener that runs its action when the selection goes away (the cursor is
 * left with nothing selected); other events are ignored.
 */
public final class ListenerAdapter implements EditorEventListener {
    public final Action onDismiss;

    public ListenerAdapter(Action onDismiss) {
        this.onDismiss = onDismiss;
    }

    @Override
    public void afterReplace(CodeEditor editor, CharSequence text, int block, int line, int column, int col2, CharSequence oldText) {}

    @Override
    public void beforeReplace(CodeEditor editor, CharSequence text, int block, int line, int column, int col2, CharSequence oldText) {}

    @Override
    public void onAttached(CodeEditor editor) {}

    @Override
    public void onNewText(CodeEditor editor, CharSequence text) {}

    @Override
    public void onSelectionChanged(CodeEditor editor, CursorState cursor) {
        // This fires on every selection change that ends with equal offsets, including a bare
        // cursor moving, not only when a selection is cleared.
        if (!cursor.isSelected()) onDismiss.invoke();
    }
}
