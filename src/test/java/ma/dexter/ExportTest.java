/*
 * Tests exporting the loaded dex files to a folder by driving the UI as a user does. remove
 * long-presses a tree row and fires its menu item, pickIn works the folder picker, and mainMenuRow
 * clicks a row of the main menu popup. types and constant then read the written files back with
 * dexlib2. The first test puts a duplicate entry into a registry and expects the export to throw
 * and write nothing. The second test removes a class, saves an edited constant, exports twice into
 * the same folder, and reopens the first export through the picker.
 */
package ma.dexter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.android.tools.smali.dexlib2.DexFileFactory;
import com.android.tools.smali.dexlib2.iface.ClassDef;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import app.activity.ComponentCache;
import app.registry.ComponentRegistry;
import io.github.rosemoe.sora.widget.CodeEditor;
import ma.dexter.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** Export the loaded dex files, with a removal and a saved edit, to a folder. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * Menu item ids, passed to findItem for the row menu and to clickMenuItem for the toolbar.
     */
    static final int REMOVE = 0x7f0800d0, SAVE = 0x7f0800d3;

    /** Long-presses the tree row with this text and taps the row menu's remove item. */
    static void remove(MainActivity activity, String row) {
        // find matches only a shown TextView with exactly this text; its parent is the row view
        // that takes the long-click.
        View text = Jobs.find(activity.getWindow().getDecorView(), row);
        ((View) text.getParent()).performLongClick();
        Jobs.idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item is handled by calling the popup's listener directly with the item found by id,
        // not by clicking a view.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(REMOVE));
        Jobs.idle();
    }

    /** In the picker shown now: marks folder, or goes into it and marks the named rows; then selects. */
    static void pickIn(String folder, boolean markFolder, String... names) {
        Dialog picker = JavaJobs.latestDialog();
        ListView list = picker.findViewById(R.id.picker_list);
        List<String> shown = Jobs.listed(picker);
        // The position comes from the names as the picker lists them now, and the assertion names
        // that list if the folder is absent.
        int at = shown.indexOf(folder);
        assertTrue(folder + " not in " + shown, at >= 0);
        // The row is built from the adapter at that position, not taken from the list's children.
        View row = list.getAdapter().getView(at, null, list);
        if (markFolder) {
            row.findViewById(R.id.picker_item_check).performClick();
        } else {
            // An item click on the folder enters it, so the listing is read again before the names
            // are matched.
            list.performItemClick(row, at, at);
            shown = Jobs.listed(picker);
            for (int i = 0; i < shown.size(); i++) {
                // Names are matched exactly; a listed name not among them stays unmarked, and a
                // given name that is not listed is ignored without failing.
                if (Arrays.asList(names).contains(shown.get(i))) {
                    list.getAdapter().getView(i, null, list).findViewById(R.id.picker_item_check).performClick();
                }
            }
        }
        // Select is clicked only after the marks are set.
        picker.findViewById(R.id.picker_select).performClick();
        Jobs.idle();
    }

    /** Taps the row at this position among the clickable rows of the main menu's popup. */
    static void mainMenuRow(MainActivity activity, int position) {
        // clickMenuItem reports whether the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.main_menu));
        Jobs.idle();
        List<View> rows = new ArrayList<>();
        // The application's latest popup window is the main menu popup that this click just
        // opened.
        clickable(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), rows);
        // A negative position counts from the end, so -1 takes the last clickable row.
        rows.get(position < 0 ? rows.size() + position : position).performClick();
        Jobs.idle();
    }

    static void clickable(View view, List<View> out) {
        // A clickable view is taken without searching its children; ScrollView is excluded so that
        // the rows inside it are reached.
        if (view.isClickable() && !(view instanceof android.widget.ScrollView)) out.add(view);
        else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) clickable(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * A TreeSet keeps the type names sorted, so toString gives a fixed order to compare against.
     */
    static TreeSet<String> types(File dex) throws Exception {
        TreeSet<String> types = new TreeSet<>();
        for (ClassDef c : DexFileFactory.loadDexFile(dex, null).getClasses()) types.add(c.getType());
        return types;
    }

    /** The literal that C.run() returns, read back from the dex. */
    static long constant(File dex) throws Exception {
        // Only the first class of the dex is read, and the first wide-literal instruction found
        // across its methods is returned; -1 makes the caller's equality check fail.
        ClassDef c = DexFileFactory.loadDexFile(dex, null).getClasses().iterator().next();
        for (com.android.tools.smali.dexlib2.iface.Method m : c.getMethods()) {
            for (com.android.tools.smali.dexlib2.iface.instruction.Instruction i : m.getImplementation().getInstructions()) {
                if (i instanceof com.android.tools.smali.dexlib2.iface.instruction.WideLiteralInstruction) {
                    return ((com.android.tools.smali.dexlib2.iface.instruction.WideLiteralInstruction) i).getWideLiteral();
                }
            }
        }
        return -1;
    }

    @Test
    public void aClassHeldTwiceIsRefusedWithItsNameAndNothingIsWritten() throws Exception {
        MainActivity activity = StartTest.start();
        Jobs.dex("twice.dex", Jobs.cls("Lcom/dup/A;", 1), Jobs.cls("Lcom/dup/B;", 2));
        Jobs.pick(activity, "twice.dex");
        // Loading keeps one copy of a type; the registry's list is where a second copy would sit.
        ComponentRegistry loaded = (ComponentRegistry) ComponentCache.lock.getItems().get(0);
        // The registry's list now holds the first entry twice, which is Lcom/dup/A; since the
        // registry's list is in file order.
        loaded.entries.add(loaded.entries.get(0));
        File out = new File(Environment.getExternalStorageDirectory(), "refused");
        assertTrue(out.mkdirs());
        mainMenuRow(activity, 0);
        // The export's exception comes out of pickIn, so it is raised while the select click or
        // the looper run after it is handled.
        Exception refused = org.junit.Assert.assertThrows(com.android.tools.smali.util.ExceptionWithContext.class, () -> pickIn("refused", true));
        assertTrue(refused.getMessage().contains("Lcom/dup/A;"));
        // The folder stays empty, so nothing was written before the refusal.
        assertEquals(0, out.listFiles().length);
    }

    @Test
    public void exportWritesEachLoadedDexWithTheRemovalAndTheEdit() throws Exception {
        MainActivity activity = StartTest.start();
        // a.dex holds A and B, and b.dex holds C, whose run() returns 3.
        Jobs.dex("a.dex", Jobs.cls("Lcom/ex/A;", 1), Jobs.cls("Lcom/ex/B;", 2));
        Jobs.dex("b.dex", Jobs.cls("Lorg/ex/C;", 3));
        Jobs.pick(activity, "a.dex", "b.dex");
        Jobs.tapRow(activity, "com.ex");
        remove(activity, "B");
        assertFalse(Jobs.texts(activity).contains("B"));
        Jobs.tapRow(activity, "org.ex");
        Jobs.tapRow(activity, "C");
        JavaJobs.waitFor(() -> JavaJobs.editor(activity) != null && JavaJobs.editor(activity).getEditor().getText().length() > 0);
        CodeEditor c = JavaJobs.editor(activity).getEditor();
        // The smali shows the constant as 0x3; rewriting it to 0x2a gives 42, which is read back
        // from the exported file further on.
        c.setText(c.getText().toString().replace("0x3", "0x2a"));
        // Counting the progress dialogs before saving lets the save's dialog be taken by that
        // index.
        int progress = JavaJobs.shown(ProgressDialog.class).size();
        assertTrue(shadowOf(activity).clickMenuItem(SAVE));
        ProgressDialog saving = JavaJobs.shown(ProgressDialog.class).get(progress);
        // Export starts only after the save has finished.
        JavaJobs.waitFor(() -> !saving.isShowing());

        File out = new File(Environment.getExternalStorageDirectory(), "export");
        assertTrue(out.mkdirs());
        mainMenuRow(activity, 0);
        pickIn("export", true);
        File[] written = out.listFiles();
        assertEquals(2, written.length);
        // listFiles gives no set order, so the pair is swapped when needed to put a.dex's output
        // first.
        if (types(written[0]).contains("Lorg/ex/C;")) written = new File[] {written[1], written[0]};
        // B is absent because of its removal.
        assertEquals("[Lcom/ex/A;]", types(written[0]).toString());
        assertEquals("[Lorg/ex/C;]", types(written[1]).toString());
        // The saved edit reached the export: 0x2a = 42.
        assertEquals(42, constant(written[1]));
        // A second export into the same folder takes free names and overwrites nothing.
        mainMenuRow(activity, 0);
        pickIn("export", true);
        // The second export adds two more files under new names: 2 + 2 = 4.
        assertEquals(4, out.listFiles().length);

        JavaJobs.tapTab(activity, Jobs.tabs(activity).get(0));
        // The same view id that Jobs.openPicker taps opens the picker again.
        activity.findViewById(0x7f080058).performClick();
        Jobs.idle();
        // This enters the folder and marks only the two files from the first export.
        pickIn("export", false, written[0].getName(), written[1].getName());
        Jobs.tapRow(activity, "com.ex");
        assertTrue(Jobs.texts(activity).contains("A") && !Jobs.texts(activity).contains("B"));
        // Both packages come back from the exported files, with A kept and B still removed.
        assertTrue(Jobs.texts(activity).contains("org.ex"));
    }
}
