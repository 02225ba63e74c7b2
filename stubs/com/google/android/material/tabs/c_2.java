// Stand-in for com.google.android.material.tabs.TabLayoutMediator under its shrunk name: keeps a
// TabLayout's tabs in step with a ViewPager2's pages (a tab per page, titled by the strategy b_2)
// and the selection in step both ways; a() is attach, d the pager's adapter.
package com.google.android.material.tabs;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public final class c_2 {

    public interface b_2 {
        void a(TabLayout.f_2 tab, int position);
    }

    public final TabLayout a;
    public final ViewPager2 b;
    public final b_2 c;
    public RecyclerView.Adapter d;
    private boolean attached;

    public c_2(TabLayout tabLayout, ViewPager2 viewPager, b_2 strategy) {
        this.a = tabLayout;
        this.b = viewPager;
        this.c = strategy;
    }

    public void a() {
        if (attached) throw new IllegalStateException("TabLayoutMediator is already attached");
        d = b.getAdapter();
        if (d == null) throw new IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter");
        attached = true;
        b.registerOnPageChangeCallback(new ViewPager2.e_2() {
            @Override
            public void b(int position, float positionOffset, int positionOffsetPixels) {
                // updateSelectedText is always false here; the library derives it from the pager's
                // scroll state.
                a.setScrollPosition(position, positionOffset, false, true);
            }

            @Override
            public void c(int position) {
                TabLayout.f_2 tab = a.getTabAt(position);
                if (tab != null && a.getSelectedTabPosition() != position) a.selectTab(tab);
            }
        });
        a.addOnTabSelectedListener(new TabLayout.d_2() {
            @Override
            public void a(TabLayout.f_2 tab) {}

            @Override
            public void b(TabLayout.f_2 tab) {
                b.setCurrentItem(tab.d, true);
            }

            @Override
            public void c(TabLayout.f_2 tab) {}
        });
        // Only a full onChanged rebuilds the tabs; the library's observer also rebuilds on item
        // range changes, inserts, removals and moves.
        d.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                populate();
            }
        });
        populate();
    }

    private void populate() {
        a.removeAllTabs();
        int count = d.getItemCount();
        for (int position = 0; position < count; position++) {
            TabLayout.f_2 tab = a.newTab();
            c.a(tab, position);
            a.addTab(tab, false);
        }
        if (count > 0) {
            int current = Math.min(b.getCurrentItem(), count - 1);
            a.selectTab(a.getTabAt(current));
        }
    }
}
