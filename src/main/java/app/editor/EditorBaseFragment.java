package app.editor;

import android.view.View;

import androidx.fragment.app.n_2;

/**
 * The flag in H is true only when A() holds, E is false and L is attached to a window and VISIBLE.
 * y.m() runs only when the flag changes.
 */
public class EditorBaseFragment extends n_2 {

    @Override
    public void O() {
        boolean binding = true;
        J = binding;
        View rootView;
        if (!A() || E || (rootView = L) == null || rootView.getWindowToken() == null
                || L.getVisibility() != 0) {
            binding = false;
        }

        if (H != binding) {
            H = binding;
            if (A() && !E) {
                y.m();
            }
        }
    }

}
