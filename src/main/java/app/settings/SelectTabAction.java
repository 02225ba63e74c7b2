/*
 * Click action that calls removeAllExcept on the activity's vp object with the tab's d index, read
 * at the moment the click runs rather than when the action is created.
 */
package app.settings;

import com.google.android.material.tabs.TabLayout;

import app.lambda.Lambda;
import app.text3.Action;
import app.util3.Marker;

import ma.dexter.ui.activity.MainActivity;

public final class SelectTabAction extends Lambda implements Action {
    public final MainActivity activity;
    public final TabLayout.f_2 tab;

    public SelectTabAction(MainActivity activity, TabLayout.f_2 tab) {
        super(0);
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public Object invoke() {
        MainActivity.access$getVp(this.activity).removeAllExcept(this.tab.d);
        return Marker.INSTANCE;
    }
}
