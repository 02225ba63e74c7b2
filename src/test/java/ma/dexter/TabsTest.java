/*
 * Opens P, Q and R from t.dex through the tree page, then closes tabs using the item lists that
 * Jobs.tabMenu returns, checking titles, selection and the shown page after every step. On a class
 * tab, item 0 closes that tab, item 1 closes the others and item 2 closes all of them. The tree
 * tab at index 0 has no items and is never closed.
 */
package ma.dexter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;
import java.util.List;

import ma.dexter.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With three class tabs open, close this, close the others, close all; the tree tab stays. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /** The selected tab's page shows that tab's class, and the toolbar its editor menu. */
    static void showsClass(MainActivity activity, String name) {
        // Checks that the title, the editor text and the toolbar all follow the selected tab, so a
        // page left over from a closed tab fails.
        int selected = Jobs.selected(activity);
        assertTrue(activity.findViewById(R.id.menu_more).isShown());
        assertEquals(name, Jobs.tabs(activity).get(selected));
        assertTrue(Jobs.editor(activity).getText().toString().contains(".class public Lcom/tab/" + name + ";"));
    }

    @Test
    public void closeThisCloseOthersCloseAll() throws Exception {
        MainActivity activity = StartTest.start();
        Jobs.dex("t.dex", Jobs.cls("Lcom/tab/P;", 1), Jobs.cls("Lcom/tab/Q;", 2), Jobs.cls("Lcom/tab/R;", 3));
        Jobs.pick(activity, "t.dex");
        Jobs.tapRow(activity, "com.tab");
        for (String name : new String[] {"P", "Q", "R"}) {
            Jobs.selectTab(activity, 0);
            Jobs.openClass(activity, name, "Lcom/tab/" + name + ";");
        }
        String tree = Jobs.tabs(activity).get(0);
        assertEquals(Arrays.asList(tree, "P", "Q", "R"), Jobs.tabs(activity));
        showsClass(activity, "R");
        Jobs.selectTab(activity, 1);
        showsClass(activity, "P");

        // Tab 2 is Q, so its first item removes Q and leaves P at index 1 and R at index 2.
        List<View> items = Jobs.tabMenu(activity, 2);
        assertEquals(3, items.size());
        items.get(0).performClick();
        Jobs.idle();
        assertEquals(Arrays.asList(tree, "P", "R"), Jobs.tabs(activity));
        // The test leaves open which tab is selected after Q closes; the page only has to match
        // that tab.
        showsClass(activity, Jobs.tabs(activity).get(Jobs.selected(activity)));
        Jobs.selectTab(activity, 2);
        showsClass(activity, "R");

        Jobs.tabMenu(activity, 1).get(1).performClick();
        Jobs.idle();
        assertEquals(Arrays.asList(tree, "P"), Jobs.tabs(activity));
        showsClass(activity, "P");

        assertEquals(0, Jobs.tabMenu(activity, 0).size());
        Jobs.tabMenu(activity, 1).get(2).performClick();
        Jobs.idle();
        assertEquals(Arrays.asList(tree), Jobs.tabs(activity));
        assertEquals(0, Jobs.selected(activity));
        assertTrue(activity.findViewById(0x7f080058).isShown());
        // With only the tree tab left, the editor's menu item is gone from the window, not merely
        // hidden.
        assertTrue(activity.findViewById(R.id.menu_more) == null);
    }
}
