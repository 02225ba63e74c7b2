// Stand-in for io.github.rosemoe.sora.widget.EditorTextActionPresenter: what the editor tells of
// its selection and scrolling (update) to the text action popup.
package io.github.rosemoe.sora.widget;

public interface EditorTextActionPresenter {
    void update();
}
