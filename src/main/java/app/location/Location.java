/*
 * Holds an activity and the action bar wrapped around the toolbar most recently installed on it.
 * setSupportActionBar both gives the toolbar to the platform activity and keeps a ToolbarActionBar
 * for callers.
 */
package app.location;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

import app.compat.ActionBarBase;
import app.compat.ToolbarActionBar;

/**
 * The compat delegate of an activity: it keeps the support action bar, which a Toolbar of the
 * activity's layout shows.
 */
public final class Location {
    public final Activity activity;
    private ActionBarBase actionBar;

    public Location(Activity activity) {
        this.activity = activity;
    }

    /** The toolbar becomes the window's action bar, so the options menu shows in it. */
    public void setSupportActionBar(Toolbar toolbar) {
        // A null toolbar only clears the stored bar; the activity's own action bar is left as it
        // was.
        if (toolbar == null) {
            actionBar = null;
            return;
        }
        // The activity gets the toolbar before the wrapper is made; until a toolbar is set,
        // getSupportActionBar returns null.
        activity.setActionBar(toolbar);
        actionBar = new ToolbarActionBar(toolbar);
    }

    public ActionBarBase getSupportActionBar() {
        return actionBar;
    }
}
