/*
 * Helpers shared by the job tests, which drive the app as a user does. cls and dex build input by
 * assembling smali into dex files in the external storage root that the picker lists, and apk
 * wraps a dex in a zip. openPicker, listed and pick work the file picker, while views, first, find
 * and tapRow search the window's view tree to tap tree rows. tabs, selectTab, selected and tabMenu
 * read and tap the tab strip. loaded and constant inspect the classes the registries hold, and
 * idle and waitFor run the main looper so background results get posted.
 */
package ma.dexter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.ComponentCache;
import app.registry.ComponentRegistry;

import com.android.tools.smali.dexlib2.iface.ClassDef;
import com.android.tools.smali.dexlib2.iface.Method;
import com.android.tools.smali.dexlib2.iface.instruction.Instruction;
import com.android.tools.smali.dexlib2.iface.instruction.NarrowLiteralInstruction;
import com.android.tools.smali.smali.Smali;
import com.android.tools.smali.smali.SmaliOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import io.github.rosemoe.sora.widget.CodeEditor;

import ma.dexter.ui.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps the job tests share: input made here, the picker driven as a user does, waiting. */
final class Jobs {
    private Jobs() {}

    /** A class whose method run() returns the given int constant. */
    static String cls(String type, int value) {
        // const/16 takes a signed 16-bit value, so value must lie between -32768 and 32767 or
        // assembling fails.
        return ".class public " + type + "\n.super Ljava/lang/Object;\n.field public count:I\n"
                + ".method public run()I\n    .registers 1\n    const/16 v0, " + value + "\n    return v0\n.end method\n";
    }

    /** Assembles the smali texts with the smali package into a .dex in the picker's root folder. */
    static File dex(String name, String... classes) throws Exception {
        // Each call writes to a fresh temporary folder, naming the files 0.smali, 1.smali and so
        // on in argument order.
        File dir = Files.createTempDirectory("smali").toFile();
        List<String> inputs = new ArrayList<>();
        for (int i = 0; i < classes.length; i++) {
            File f = new File(dir, i + ".smali");
            Files.writeString(f.toPath(), classes[i]);
            inputs.add(f.getPath());
        }
        // The dex goes into the external storage root, where the picker lists it by this name.
        File out = new File(Environment.getExternalStorageDirectory(), name);
        SmaliOptions options = new SmaliOptions();
        options.outputDexFile = out.getPath();
        // assemble returns false when any input fails to assemble, so bad smali fails the test
        // here.
        assertTrue(Smali.assemble(options, inputs));
        return out;
    }

    /** An .apk: a zip holding the dex as classes.dex. */
    static File apk(String name, File dex) throws Exception {
        File out = new File(Environment.getExternalStorageDirectory(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            // The zip holds one entry, classes.dex, with the dex bytes unchanged.
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(Files.readAllBytes(dex.toPath()));
        }
        return out;
    }

    /** Taps the tree page's open button and returns the picker it shows. */
    static Dialog openPicker(MainActivity activity) {
        activity.findViewById(0x7f080058).performClick();
        idle();
        // The picker is taken as the latest dialog shown after the click.
        return ShadowDialog.getLatestDialog();
    }

    /** The names the picker lists. */
    static List<String> listed(Dialog picker) {
        ListView list = picker.findViewById(R.id.picker_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter, so names are read even for rows that are not on
            // screen.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.picker_item_name)).getText().toString());
        }
        return names;
    }

    /** Taps the named rows in the picker, then its select button. */
    static void pick(MainActivity activity, String... names) {
        Dialog picker = openPicker(activity);
        ListView list = picker.findViewById(R.id.picker_list);
        List<String> shown = listed(picker);
        for (String name : names) {
            // Positions come from the listing read once before any click, so the clicks must not
            // reorder the list.
            int i = shown.indexOf(name);
            assertTrue(name + " not in the picker: " + shown, i >= 0);
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        picker.findViewById(R.id.picker_select).performClick();
        idle();
    }

    /** The texts the window shows. */
    static List<String> texts(MainActivity activity) {
        List<String> out = new ArrayList<>();
        StartTest.texts(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The views under root that pass the test, in order (a passing view is not searched further). */
    static List<View> views(View root, Predicate<View> test) {
        List<View> out = new ArrayList<>();
        // Pre-order search: a matching view is added and its children are skipped; otherwise the
        // search goes into a ViewGroup's children in order.
        if (test.test(root)) out.add(root);
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), test));
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T first(View root, Predicate<View> test) {
        List<View> found = views(root, test);
        // The cast is unchecked, so a wrong T fails only where the caller uses the result.
        return found.isEmpty() ? null : (T) found.get(0);
    }

    /** The class tree's list (null before files are opened). */
    static RecyclerView tree(MainActivity activity) {
        // The first RecyclerView found in the window is taken as the tree.
        return first(activity.getWindow().getDecorView(), v -> v instanceof RecyclerView);
    }

    /** Taps the visible tree row with this text. */
    static void tapRow(MainActivity activity, String text) {
        View row = find(tree(activity), text);
        assertTrue(text + " not shown: " + texts(activity), row != null);
        ((View) row.getParent()).performClick();
        idle();
    }

    /** The shown text view with this text. */
    static View find(View view, String text) {
        // Only shown TextViews with exactly equal text match, so collapsed or hidden rows are
        // skipped.
        return first(view, v -> v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The tab titles, in order. */
    static List<String> tabs(MainActivity activity) {
        TabLayout strip = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        // String.valueOf turns a tab with no text into "null".
        for (int i = 0; i < strip.getTabCount(); i++) titles.add(String.valueOf(strip.getTabAt(i).getText()));
        return titles;
    }

    /** The code editor on the page shown now. */
    static CodeEditor editor(MainActivity activity) {
        return first(activity.getWindow().getDecorView(), v -> v instanceof CodeEditor && v.isShown());
    }

    /** Taps a class row and waits until its tab shows the class's smali. */
    static CodeEditor openClass(MainActivity activity, String row, String type) throws InterruptedException {
        tapRow(activity, row);
        // The first line of the smali must end with a space and the type; for example ".class
        // public Lcom/ex/A;" ends with " Lcom/ex/A;". The limit of 2 splits off only that first
        // line.
        waitFor(() -> editor(activity) != null && editor(activity).getText().toString().split("\n", 2)[0].endsWith(" " + type));
        return editor(activity);
    }

    /** Taps an item of the toolbar menu. */
    static void menu(MainActivity activity, int id) {
        // The result of clickMenuItem is not checked here, unlike in JavaJobs.popupRow.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** Opens the editor's options popup (the more item) and returns its check boxes, in order. */
    static List<CheckBox> popupChecks(MainActivity activity) {
        menu(activity, R.id.menu_more);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup must exist and be showing before its check boxes are collected.
        assertTrue(popup != null && popup.isShowing());
        return views(popup.getContentView(), v -> v instanceof CheckBox).stream().map(v -> (CheckBox) v).collect(Collectors.toList());
    }

    /** Taps a tab of the strip. */
    static void selectTab(MainActivity activity, int index) {
        TabLayout strip = activity.findViewById(R.id.tabs);
        strip.getTabAt(index).g.performClick();
        idle();
    }

    /** The selected tab and the page the pager shows, which must agree. */
    static int selected(MainActivity activity) {
        TabLayout strip = activity.findViewById(R.id.tabs);
        androidx.viewpager2.widget.ViewPager2 pager = activity.findViewById(R.id.pager);
        // Fails if the strip and the pager disagree, and returns their common position.
        assertEquals(strip.getSelectedTabPosition(), pager.getCurrentItem());
        return pager.getCurrentItem();
    }

    /** The loaded class of this type, as the app's registries hold it now (null when none does). */
    static ClassDef loaded(String type) {
        // Registries are searched in order, and the first one holding the type wins.
        for (Object registry : ComponentCache.lock.items) {
            ClassDef found = ((ComponentRegistry) registry).findByName(type);
            if (found != null) return found;
        }
        return null;
    }

    /** The int constant that the class's run() loads. */
    static int constant(ClassDef cls) {
        for (Method method : cls.getMethods())
            for (Instruction insn : method.getImplementation().getInstructions())
                if (insn instanceof NarrowLiteralInstruction) return ((NarrowLiteralInstruction) insn).getNarrowLiteral();
        throw new AssertionError("no constant in " + cls);
    }

    /** Taps the selected tab again: the tab's popup. Returns its item rows, in order (none for no popup). */
    static List<View> tabMenu(MainActivity activity, int index) {
        // The first tap selects the tab, and the popup seen then is remembered so that a popup
        // shown by the second tap can be told apart from it.
        selectTab(activity, index);
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        selectTab(activity, index);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // An empty list means the second tap showed no new popup.
        if (popup == null || popup == before || !popup.isShowing()) return new ArrayList<>();
        return views(popup.getContentView(), v -> v.isClickable() && !(v instanceof ScrollView));
    }

    static void idle() {
        // Runs the tasks already posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the background work has posted what the condition waits for. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 600 checks with 50 ms sleeps, about 30 seconds, running the looper after each
        // sleep.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Fails with no message once the time is used up.
        assertTrue(done.getAsBoolean());
    }
}
