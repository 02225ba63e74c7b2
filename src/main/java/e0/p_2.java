/*
 * Wraps a view in a weak reference and hands out its property animator on demand, without keeping
 * the view alive.
 */
package e0;

import android.view.View;
import android.view.ViewPropertyAnimator;

import java.lang.ref.WeakReference;

/**
 * The property animator of one view, held weakly so the view can go away.
 */
public final class p_2 {
    public final WeakReference<View> view;

    public p_2(View view) {
        this.view = new WeakReference<>(view);
    }

    /** The view's animator, or null once the view is gone. */
    public ViewPropertyAnimator animate() {
        View target = view.get();
        // Callers must check for null: once the view has been collected there is nothing to
        // animate.
        return target == null ? null : target.animate();
    }
}
