// Stand-in for com.google.android.material.tabs.TabIndicatorInterpolator: places the selection
// indicator between two tabs; b(...) is updateIndicatorForOffset.
package com.google.android.material.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

public class TabIndicatorInterpolator {

    /** The bounds of a tab view within the tab strip; empty for no view. */
    public static RectF calculateIndicatorWidthForTab(TabLayout tabLayout, View tab) {
        // Always the whole tab view; the library narrows this to the tab's content when the
        // indicator is not full width.
        if (tab == null) return new RectF();
        return new RectF(tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
    }

    public void b(TabLayout tabLayout, View startTitle, View endTitle, float offset, Drawable indicator) {
        RectF start = calculateIndicatorWidthForTab(tabLayout, startTitle);
        RectF end = calculateIndicatorWidthForTab(tabLayout, endTitle);
        indicator.setBounds(
                Math.round(start.left + (end.left - start.left) * offset),
                indicator.getBounds().top,
                Math.round(start.right + (end.right - start.right) * offset),
                indicator.getBounds().bottom);
    }
}
