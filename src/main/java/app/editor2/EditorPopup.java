/*
 * Builds a popup over a CodeEditor. It sets one button's label and icon from resource ids and
 * gives the button a mode 0 ActionClickListener. On click, that listener reads the owner and
 * editor fields stored here, so both must be set by then.
 */
package app.editor2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.q_2;

import app.popup.EditorPopupBase;
import app.resources.ResourceHelper;

import com.google.android.material.button.MaterialButton;

import io.github.rosemoe.sora.widget.CodeEditor;

public final class EditorPopup extends EditorPopupBase {

    /**
     * The click listener wraps this owner in a TaggedNode, which receives the text picked from the
     * editor.
     */
    public final q_2 owner;
    public final CodeEditor editor;

    public EditorPopup(q_2 owner, CodeEditor codeEditor) {
        super(codeEditor);
        this.owner = owner;
        this.editor = codeEditor;
        View contentView = this.getContentView();
        MaterialButton tagSourceBtn = (MaterialButton) contentView.findViewById(2131231132);
        tagSourceBtn.setText(tagSourceBtn.getContext().getString(2131689596));
        Context context = tagSourceBtn.getContext();
        Drawable icon = ResourceHelper.getDrawable(context, 2131165292);
        tagSourceBtn.setIcon(icon);

        // Both fields are assigned above this line, so the listener sees them set when it reads
        // them on click.
        tagSourceBtn.setOnClickListener(new ActionClickListener(this));
    }
}
