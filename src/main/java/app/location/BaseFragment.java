/*
 * Activity base that creates its Location delegate on first use and routes toolbar setup and
 * getBar through it, so getBar returns the bar that setSupportActionBar installed.
 */
package app.location;

import androidx.appcompat.widget.Toolbar;

import app.compat.ActionBarBase;
import app.compat.CompatActivity;

/**
 * The app's compat activity base: its delegate (getLocation) keeps the support action bar.
 */
public class BaseFragment extends CompatActivity {
    private Location delegate;

    public Location getLocation() {
        // Created on the first call and then reused for the activity's lifetime.
        if (delegate == null) delegate = new Location(this);
        return delegate;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        getLocation().setSupportActionBar(toolbar);
    }

    @Override
    public ActionBarBase getBar() {
        // Null until a non-null toolbar has been set.
        return getLocation().getSupportActionBar();
    }
}
