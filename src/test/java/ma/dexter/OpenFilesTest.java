/*
 * Robolectric tests write .dex and .apk files to external storage with Jobs helpers, pick them
 * through the app's file picker and read the class tree the activity builds. Packages show as rows
 * that expand and collapse on tap. A later pick replaces whatever was loaded before. A mixed pick
 * of dex and apk is refused with a toast. From an apk, only the classes.dex and classes2.dex
 * entries are read, not other dex entries.
 */
package ma.dexter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ScrollView;
import android.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ma.dexter.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Open two .dex files, then one .apk, and browse the classes in the tree. */
@RunWith(RobolectricTestRunner.class)
public class OpenFilesTest {

    @Test
    public void twoDexFilesThenAnApkShowTheirPackagesAndClasses() throws Exception {
        MainActivity activity = StartTest.start();
        List<String> many = new ArrayList<>();
        many.add(Jobs.cls("Lcom/one/A;", 1));
        many.add(Jobs.cls("Lcom/one/B;", 2));
        // Twenty more classes in com.one make the tree long enough to scroll past the package row.
        for (int i = 0; i < 20; i++) many.add(Jobs.cls("Lcom/one/K" + i + ";", i));
        Jobs.dex("a.dex", many.toArray(new String[0]));
        Jobs.dex("b.dex", Jobs.cls("Lorg/two/C;", 3));
        Jobs.apk("c.apk", Jobs.dex("inner.dex", Jobs.cls("Lnet/three/D;", 4)));

        // Both dex files are picked together, so both packages appear, collapsed, with no class
        // rows yet.
        Jobs.pick(activity, "a.dex", "b.dex");
        List<String> shown = Jobs.texts(activity);
        assertTrue(shown.toString(), shown.contains("com.one") && shown.contains("org.two") && !shown.contains("A"));
        Jobs.tapRow(activity, "com.one");
        shown = Jobs.texts(activity);
        // Only the tapped package expands: A and B show, while C from org.two stays hidden.
        assertTrue(shown.toString(), shown.contains("A") && shown.contains("B") && !shown.contains("C"));

        // Scrolled past the package row, the toolbar's subtitle names the package.
        ScrollView list = Jobs.tree(activity);
        // Scrolls one pixel past the bottom of the com.one row's parent, so the row is just out of
        // view.
        list.scrollTo(0, ((View) Jobs.find(list, "com.one").getParent()).getBottom() + 1);
        Jobs.idle();
        assertEquals("com.one", String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle()));

        // A second tap collapses the package, and its classes leave the tree.
        Jobs.tapRow(activity, "com.one");
        assertFalse(Jobs.texts(activity).toString(), Jobs.texts(activity).contains("A"));

        // Picking the apk replaces the earlier dex files: com.one leaves the tree, and Jobs.loaded
        // no longer finds its classes.
        Jobs.pick(activity, "c.apk");
        shown = Jobs.texts(activity);
        assertTrue(shown.toString(), shown.contains("net.three") && !shown.contains("com.one"));
        assertTrue(Jobs.loaded("Lnet/three/D;") != null && Jobs.loaded("Lcom/one/A;") == null);
    }

    @Test
    public void otherFilesAreNotOfferedAndAMixedChoiceIsRefused() throws Exception {
        MainActivity activity = StartTest.start();
        Jobs.dex("a.dex", Jobs.cls("Lcom/one/A;", 1));
        Jobs.apk("c.apk", Jobs.dex("inner.dex", Jobs.cls("Lnet/three/D;", 4)));
        // A plain text file placed beside the dex and apk checks that the picker lists only those
        // two kinds.
        Files.writeString(new File(android.os.Environment.getExternalStorageDirectory(), "notes.txt").toPath(), "x");
        List<String> listed = Jobs.listed(Jobs.openPicker(activity));
        assertTrue(listed.toString(), listed.contains("a.dex") && listed.contains("c.apk") && !listed.contains("notes.txt"));

        // A dex and an apk chosen together show a toast and leave no tree at all.
        Jobs.pick(activity, "a.dex", "c.apk");
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(Jobs.tree(activity));
    }

    @Test
    public void anApkGivesEveryClassesDexButNoOtherDex() throws Exception {
        MainActivity activity = StartTest.start();
        File one = Jobs.dex("1.dex", Jobs.cls("Lcom/one/A;", 1));
        File two = Jobs.dex("2.dex", Jobs.cls("Lorg/two/C;", 3));
        File other = Jobs.dex("3.dex", Jobs.cls("Lnet/three/D;", 4));
        File apk = new File(android.os.Environment.getExternalStorageDirectory(), "multi.apk");
        // Builds an apk by hand with three dex entries. Only classes.dex and classes2.dex should
        // be read, so net.three from assets/extra.dex never shows.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            String[] names = {"classes.dex", "classes2.dex", "assets/extra.dex"};
            File[] dexes = {one, two, other};
            for (int i = 0; i < 3; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                zip.write(Files.readAllBytes(dexes[i].toPath()));
            }
        }
        Jobs.pick(activity, "multi.apk");
        List<String> shown = Jobs.texts(activity);
        assertTrue(shown.toString(), shown.contains("com.one") && shown.contains("org.two") && !shown.contains("net.three"));
    }
}
