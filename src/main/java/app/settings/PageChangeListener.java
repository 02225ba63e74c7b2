/*
 * Forwards pager callbacks to the activity. b pushes the pixel scroll offset into the view model's
 * pageScrollOffset through j. c asks Android to rebuild the options menu via invalidateOptionsMenu
 * and ignores the position.
 */
package app.settings;

import androidx.viewpager2.widget.ViewPager2;

import ma.dexter.ui.activity.MainActivity;

public final class PageChangeListener extends ViewPager2.e_2 {
    public final MainActivity activity;

    public PageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(int position, float positionOffset, int positionOffsetPixels) {
        MainActivity activity = this.activity;
        int state = MainActivity.state;
        activity.getViewModel().pageScrollOffset.j(positionOffsetPixels);
    }

    @Override
    public void c(int position) {
        this.activity.invalidateOptionsMenu();
    }
}
