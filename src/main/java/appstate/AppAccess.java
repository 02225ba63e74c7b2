/*
 * Static accessor that returns App.instance as it is, with no caching or checks.
 */
package appstate;

import ma.dexter.App;

/**
 * Reads the running Application (set by App.onCreate); null before that.
 */
public final class AppAccess {
    private AppAccess() {}

    public static App getAppInstance() {
        return App.instance;
    }
}
