// Stand-in for androidx.fragment.app.Fragment under its shrunk name. Its host (q_2) attaches it,
// inflates its view into a container and drives its lifecycle and options menu.
// I onCreateView, S onViewCreated, H onCreateOptionsMenu, N onOptionsItemSelected, O onResume,
// Y requireActivity, Z requireContext, i getContext, A isAdded; fields y mHost, L mView,
// E mHidden, H mHasMenu, J mCalled, U mViewLifecycleOwner.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public class n_2 implements LifecycleOwner {
    public FragmentHostCallback y;
    public View L;
    public boolean E;
    public boolean H;
    public boolean J;
    public w0_2 U;
    boolean menuVisible = true;
    boolean resumeWanted;
    private final Lifecycle lifecycle = new Lifecycle();

    public View I(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void S(View view, Bundle savedInstanceState) {}

    public void H(Menu menu, MenuInflater inflater) {}

    public boolean N(MenuItem item) {
        return false;
    }

    public void O() {
        J = true;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        if (H != hasMenu) {
            H = hasMenu;
            if (A() && !E) y.m();
        }
    }

    public final boolean A() {
        return y != null;
    }

    public final Context i() {
        return y == null ? null : y.activity;
    }

    public final q_2 Y() {
        if (y == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return y.activity;
    }

    public final Context Z() {
        Context context = i();
        if (context == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return context;
    }

    public final Context requireContext() {
        return Z();
    }

    public final View getView() {
        return L;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /** Attach, create and inflate the view into container (the view is added to it). */
    final void performCreate(q_2 host, ViewGroup container) {
        y = host.hostCallback;
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
        // A real Fragment keeps a view lifecycle owner only when onCreateView returns a view and
        // leaves it null otherwise. This stub always creates one, even when no view is inflated.
        U = new w0_2();
        View view = I(host.getLayoutInflater(), container, null);
        L = view;
        if (view != null) {
            container.addView(view);
            S(view, null);
        }
        U.getLifecycle().setCurrentState(Lifecycle.State.CREATED);
    }

    /** Started, or resumed: onResume runs once the view is shown in a window. */
    final void performMaxState(boolean resumed) {
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) return;
        resumeWanted = resumed;
        if (!resumed) {
            lifecycle.setCurrentState(Lifecycle.State.STARTED);
            U.getLifecycle().setCurrentState(Lifecycle.State.STARTED);
            return;
        }
        if (lifecycle.getCurrentState() == Lifecycle.State.RESUMED) return;
        if (L != null && !L.isAttachedToWindow()) {
            L.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    if (resumeWanted) performMaxState(true);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {}
            });
            lifecycle.setCurrentState(Lifecycle.State.STARTED);
            U.getLifecycle().setCurrentState(Lifecycle.State.STARTED);
            return;
        }
        lifecycle.setCurrentState(Lifecycle.State.STARTED);
        // Real Fragment.performResume calls onResume first and only then moves its own lifecycle
        // and its view's to RESUMED. Here the view lifecycle is already RESUMED before O() runs.
        U.getLifecycle().setCurrentState(Lifecycle.State.RESUMED);
        J = false;
        O();
        if (!J) throw new IllegalStateException("Fragment " + this + " did not call through to super.onResume()");
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
    }

    final void performDestroy() {
        if (U != null) U.getLifecycle().setCurrentState(Lifecycle.State.DESTROYED);
        lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        if (L != null && L.getParent() instanceof ViewGroup) ((ViewGroup) L.getParent()).removeView(L);
        L = null;
        y = null;
    }
}
