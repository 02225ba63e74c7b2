/*
 * Listens to tab events through three callbacks, and only a does work. For a tab whose d index is
 * not 0, a builds an action menu from one BuildTabsAction section and shows it on the activity,
 * anchored at tab.g. The other two callbacks ignore their tab.
 */
package app.settings;

import com.google.android.material.tabs.TabLayout;

import app.rewrite.NodeRewriter;
import app.util8.ActionChain;
import app.util8.ActionChainBuilder;

import ma.dexter.ui.activity.MainActivity;

public final class TabSelectionListener implements TabLayout.d_2 {
    private static short[] encodedChars = {6464, 6485, 6486, 6150, 6163, 6160, 6236, 6148, 6171, 6167, 6149};
    public final MainActivity activity;

    public TabSelectionListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * XORs encodedChars[start + i] with key; entries 0 to 2 give the tab check message and 3 to 10
     * the message for tab.g.
     */
    private static String decodeString(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            char original = (char) (encodedChars[start + i] ^ key);
            result[i] = original;
        }
        return new String(result);
    }

    @Override
    public void a(TabLayout.f_2 tab) {
        NodeRewriter.checkNotNullMessage(tab, decodeString(0, 3, 6452));
        // The tab at index 0 never gets a menu.
        if (tab.d == 0) {
            return;
        }
        // Build the tab's action menu and show it anchored at the tab's view
        MainActivity activity = this.activity;
        ActionChainBuilder builder = new ActionChainBuilder();
        builder.section(new BuildTabsAction(activity, tab));
        ActionChain mainChain = builder.build();
        MainActivity mainActivit2 = this.activity;
        TabLayout.h_2 slidingTabIndicator2 = tab.g;
        NodeRewriter.checkNotNullParam(slidingTabIndicator2, decodeString(3, 11, 6258));
        mainChain.show(mainActivit2, slidingTabIndicator2);
    }

    @Override
    public void b(TabLayout.f_2 tab) {
    }

    @Override
    public void c(TabLayout.f_2 tab) {
    }
}
