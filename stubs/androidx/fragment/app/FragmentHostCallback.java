// Stand-in for androidx.fragment.app.FragmentHostCallback: what a fragment knows of its host
// activity; m() is onSupportInvalidateOptionsMenu.
package androidx.fragment.app;

public class FragmentHostCallback {
    public final q_2 activity;

    FragmentHostCallback(q_2 activity) {
        this.activity = activity;
    }

    public void m() {
        activity.invalidateOptionsMenu();
    }
}
