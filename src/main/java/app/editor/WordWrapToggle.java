package app.editor;

import app.lambda.Lambda;
import app.text3.Function1;
import app.util3.Marker;

import io.github.rosemoe.sora.widget.CodeEditor;

/**
 * Passes the checked state straight to the editor. The unboxing cast throws NullPointerException
 * on a null argument.
 */
public final class WordWrapToggle extends Lambda implements Function1 {

    public final EditorFragment fragment;

    @Override
    public Object invoke(Object p1) {
        boolean checked = (Boolean) p1;
        CodeEditor codeEditor = fragment.getEditor();
        codeEditor.setWordwrap(checked);

        return Marker.INSTANCE;
    }

    public WordWrapToggle(EditorFragment fragment) {
        super(1);

        this.fragment = fragment;
    }

}
