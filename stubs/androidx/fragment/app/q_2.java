// Stand-in for androidx.fragment.app.FragmentActivity under its shrunk name: hosts fragments
// (attached by the FragmentStateAdapter), follows its lifecycle into theirs and hands them the
// options menu of the fragments that have one and are shown.
package androidx.fragment.app;

import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;
import java.util.List;

public class q_2 extends ComponentActivity {
    final FragmentHostCallback hostCallback = new FragmentHostCallback(this);
    private final List<n_2> fragments = new ArrayList<>();

    /** Adds the fragment to this host and inflates its view into container. */
    public void addFragment(n_2 fragment, ViewGroup container) {
        fragments.add(fragment);
        fragment.performCreate(this, container);
    }

    public void removeFragment(n_2 fragment) {
        if (fragments.remove(fragment)) {
            fragment.performDestroy();
            invalidateOptionsMenu();
        }
    }

    /** The max lifecycle and menu visibility of a hosted fragment: resumed for the primary page. */
    public void setPrimary(n_2 fragment, boolean primary) {
        fragment.menuVisible = primary;
        fragment.performMaxState(primary && !isFinishing());
    }

    public List<n_2> getFragments() {
        return new ArrayList<>(fragments);
    }

    private boolean hasShownMenu(n_2 fragment) {
        return fragment.A() && !fragment.E && fragment.H && fragment.menuVisible;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        boolean show = super.onCreatePanelMenu(featureId, menu);
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            for (n_2 fragment : new ArrayList<>(fragments)) {
                if (hasShownMenu(fragment)) {
                    fragment.H(menu, getMenuInflater());
                    show = true;
                }
            }
        }
        return show;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) return true;
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            for (n_2 fragment : new ArrayList<>(fragments)) {
                if (hasShownMenu(fragment) && fragment.N(item)) return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        for (n_2 fragment : new ArrayList<>(fragments)) fragment.performDestroy();
        fragments.clear();
        super.onDestroy();
    }
}
