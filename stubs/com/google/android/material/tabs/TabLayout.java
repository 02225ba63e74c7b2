// Stand-in for com.google.android.material.tabs.TabLayout: a horizontal strip with a tab view per
// tab; tapping a tab selects it, tapping the selected one reselects it. Shrunk names kept:
// f_2 Tab (d position, g its view), h_2 TabView, d_2 OnTabSelectedListener (a reselected,
// b selected, c unselected).
package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {

    public interface d_2 {
        void a(f_2 tab);

        void b(f_2 tab);

        void c(f_2 tab);
    }

    public static class f_2 {
        public int d = -1;
        public h_2 g;
        public TabLayout parent;
        private CharSequence text;

        public f_2 setText(CharSequence text) {
            this.text = text;
            if (g != null) g.update();
            return this;
        }

        public CharSequence getText() {
            return text;
        }

        public int getPosition() {
            return d;
        }

        public boolean isSelected() {
            return parent != null && parent.getSelectedTabPosition() == d;
        }

        public void select() {
            if (parent == null) throw new IllegalArgumentException("Tab not attached to a TabLayout");
            parent.selectTab(this);
        }
    }

    public static class h_2 extends LinearLayout {
        public final f_2 tab;
        final TextView label;

        h_2(Context context, f_2 tab) {
            super(context);
            this.tab = tab;
            setGravity(Gravity.CENTER);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            setPadding(padding, padding / 2, padding, padding / 2);
            label = new TextView(context);
            label.setAllCaps(true);
            label.setSingleLine(true);
            addView(label);
            setOnClickListener(v -> tab.select());
            update();
        }

        void update() {
            label.setText(tab.text);
            boolean selected = tab.isSelected();
            setSelected(selected);
            GradientDrawable background = new GradientDrawable();
            background.setColor(selected ? 0xFF3F51B5 : 0xFFE8EAF6);
            setBackground(background);
            label.setTextColor(selected ? Color.WHITE : 0xFF1A237E);
        }
    }

    private final LinearLayout strip;
    private final List<f_2> tabs = new ArrayList<>();
    private final List<d_2> listeners = new ArrayList<>();
    private f_2 selected;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public f_2 newTab() {
        f_2 tab = new f_2();
        tab.parent = this;
        tab.g = new h_2(getContext(), tab);
        return tab;
    }

    public void addTab(f_2 tab) {
        addTab(tab, tabs.isEmpty());
    }

    /**
     * Accepts a tab made by any TabLayout; the library throws IllegalArgumentException when the
     * tab's parent is a different layout.
     */
    public void addTab(f_2 tab, boolean setSelected) {
        tab.d = tabs.size();
        tabs.add(tab);
        strip.addView(tab.g, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (setSelected) selectTab(tab);
    }

    /**
     * Removed tabs keep their parent and view here; the library resets each removed tab, clearing
     * its parent and view.
     */
    public void removeAllTabs() {
        strip.removeAllViews();
        for (f_2 tab : tabs) tab.d = -1;
        tabs.clear();
        selected = null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public f_2 getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public int getSelectedTabPosition() {
        return selected == null ? -1 : selected.d;
    }

    public void addOnTabSelectedListener(d_2 listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeOnTabSelectedListener(d_2 listener) {
        listeners.remove(listener);
    }

    public void selectTab(f_2 tab) {
        f_2 previous = selected;
        if (previous == tab) {
            if (tab != null) for (d_2 listener : new ArrayList<>(listeners)) listener.a(tab);
            return;
        }
        selected = tab;
        for (f_2 each : tabs) each.g.update();
        if (tab != null) setScrollPosition(tab.d, 0f, true, true);
        if (previous != null) for (d_2 listener : new ArrayList<>(listeners)) listener.c(previous);
        if (tab != null) for (d_2 listener : new ArrayList<>(listeners)) listener.b(tab);
    }

    /** Scrolls the strip so that the tab at position (plus the offset toward the next) shows. */
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText, boolean updateIndicators) {
        f_2 tab = getTabAt(position);
        if (tab == null) return;
        int x = tab.g.getLeft() + Math.round(positionOffset * tab.g.getWidth());
        smoothScrollTo(Math.max(0, x - getWidth() / 3), 0);
        if (updateSelectedText) for (f_2 each : tabs) each.g.update();
    }
}
