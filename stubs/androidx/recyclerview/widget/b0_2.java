// Stand-in for androidx.recyclerview.widget.SimpleItemAnimator under its shrunk name: the list's
// item animator; g is supportsChangeAnimations (this list does not animate rows).
package androidx.recyclerview.widget;

public class b0_2 {
    public boolean g = true;
}
