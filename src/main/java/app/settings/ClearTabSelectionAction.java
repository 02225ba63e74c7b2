/*
 * Zero-argument click action that calls removeAllExcept on the activity's vp object with -1, where
 * SelectTabAction passes a tab position instead.
 */
package app.settings;

import app.lambda.Lambda;
import app.text3.Action;
import app.util3.Marker;

import ma.dexter.ui.activity.MainActivity;

public final class ClearTabSelectionAction extends Lambda implements Action {
    public final MainActivity activity;

    public ClearTabSelectionAction(MainActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        MainActivity.access$getVp(this.activity).removeAllExcept(-1);
        return Marker.INSTANCE;
    }
}
