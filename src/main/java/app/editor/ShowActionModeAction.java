package app.editor;

import app.lambda.Lambda;
import app.text3.Action;
import app.util3.Marker;

import io.github.rosemoe.sora.widget.CodeEditor;
import io.github.rosemoe.sora.widget.a_2;

/**
 * Each click starts an action mode on the editor with a new a_2 built for it. getEditor throws if
 * the view does not exist.
 */
public final class ShowActionModeAction extends Lambda implements Action {

    public final EditorFragment fragment;

    @Override
    public Object invoke() {
        CodeEditor codeEditor = fragment.getEditor();
        CodeEditor codeEditor2 = codeEditor;
        a_2 editActionMenu = new a_2(codeEditor2);
        codeEditor2.startActionMode(editActionMenu);

        return Marker.INSTANCE;
    }

    public ShowActionModeAction(EditorFragment fragment) {
        super(0);

        this.fragment = fragment;
    }

}
