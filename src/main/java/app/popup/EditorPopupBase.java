/*
 * Keeps a small window of buttons in step with the editor's selection. update hides the window
 * when nothing is selected. Otherwise it places the window just above where the selection starts,
 * showing it the first time and moving it on later calls.
 */
package app.popup;

import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import io.github.rosemoe.sora.widget.CodeEditor;
import io.github.rosemoe.sora.widget.EditorTextActionPresenter;

/**
 * The editor's text action popup: a small window of buttons (layout editor_text_action) that shows
 * above the selection while text is selected and follows it as the editor changes or scrolls.
 */
public class EditorPopupBase implements EditorTextActionPresenter {
    private final CodeEditor codeEditor;
    private final PopupWindow window;

    public EditorPopupBase(CodeEditor editor) {
        this.codeEditor = editor;
        // Inflated with no parent, so the window's WRAP_CONTENT size applies instead of any layout
        // params on the root view.
        View content = LayoutInflater.from(editor.getContext()).inflate(ma.dexter.R.layout.editor_text_action, null);
        window = new PopupWindow(content, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(false);
        // Not focusable, so the editor keeps focus and the soft keyboard while the popup is shown.
        window.setFocusable(false);
    }

    public View getContentView() {
        return window.getContentView();
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }

    /** Shows the popup above the selection's start, or hides it when nothing is selected. */
    @Override
    public void update() {
        int start = codeEditor.getSelectionStart();
        int end = codeEditor.getSelectionEnd();
        if (start == end || start < 0 || !codeEditor.isAttachedToWindow() || codeEditor.getVisibility() != View.VISIBLE) {
            if (window.isShowing()) window.dismiss();
            return;
        }
        // Starts from the content's top-left corner in the editor's own coordinates: padding minus
        // scroll.
        int x = codeEditor.getTotalPaddingLeft() - codeEditor.getScrollX();
        int y = codeEditor.getTotalPaddingTop() - codeEditor.getScrollY();
        Layout layout = codeEditor.getLayout();
        if (layout != null) {
            int line = layout.getLineForOffset(start);
            x += (int) layout.getPrimaryHorizontal(start);
            y += layout.getLineTop(line);
        }
        View content = getContentView();
        // Measured without limits so its height is known even before it is first shown.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] origin = new int[2];
        codeEditor.getLocationInWindow(origin);
        int popupX = Math.max(0, origin[0] + x);
        // Raised by its own height to sit above the line, and clamped at zero: origin y 100, line
        // top 40 and height 60 give 80, while height 200 gives 0.
        int popupY = Math.max(0, origin[1] + y - content.getMeasuredHeight());
        if (window.isShowing()) {
            // Passing -1 keeps the current width and height.
            window.update(popupX, popupY, -1, -1);
        } else {
            window.showAtLocation(codeEditor, android.view.Gravity.NO_GRAVITY, popupX, popupY);
        }
    }
}
