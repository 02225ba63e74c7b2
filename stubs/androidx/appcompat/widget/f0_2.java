// Stand-in for androidx.appcompat.widget.ToolbarWidgetWrapper under its shrunk name: the action
// bar's view of a Toolbar; p(title) sets the window title shown in the toolbar.
package androidx.appcompat.widget;

public class f0_2 {
    public final android.widget.Toolbar toolbar;

    public f0_2(android.widget.Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void p(CharSequence title) {
        toolbar.setTitle(title);
    }
}
