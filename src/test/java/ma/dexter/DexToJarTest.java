/*
 * Checks the jar-reading conversion on class tabs by driving the app through the JavaJobs and
 * JavaConversionTest helpers. One test feeds smali that the converter rejects, then reads the
 * error dialog's message and compares the tab titles before and after. The other runs row 4 of the
 * conversion list and searches the app's cache folder for a jar holding com/jv/A.class. It then
 * loads that class in a class loader of its own and calls its method.
 */
package ma.dexter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import ma.dexter.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A jar-reading option gets a jar of the class's bytecode, converted from its dex. */
@RunWith(RobolectricTestRunner.class)
public class DexToJarTest {

    /** The jars under a folder (FileLoadTask keeps its work files in the app's cache folder). */
    static void jars(File dir, List<File> out) {
        // listFiles returns null when the path is not a readable directory, and returning then
        // ends that branch of the recursion quietly.
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) jars(f, out);
            else try (ZipFile zip = new ZipFile(f)) {
                // A file counts only if it opens as a zip and holds this entry; any file that is
                // not a zip throws and is skipped.
                if (zip.getEntry("com/jv/A.class") != null) out.add(f);
            } catch (Exception notAJar) {
                // the assembled dex sits there too
            }
        }
    }

    static final String MERGE_FAILS = ".class public Lcom/jv/D;\n.super Ljava/lang/Object;\n.method public static bad()I\n"
            + "    .registers 2\n    const/4 v0, 1\n    check-cast v0, Ljava/lang/String;\n    add-int/2addr v0, v0\n"
            + "    return v0\n.end method\n";

    /** A method the converter refuses: the error dialog shows its report, the option is not run, no tab. */
    @Test
    public void aMethodTheConverterRefusesShowsItsReportAndOpensNoTab() throws Exception {
        MainActivity activity = StartTest.start();
        JavaJobs.openClass(activity, "com.jv", "D", MERGE_FAILS);
        List<String> before = Jobs.tabs(activity);
        JavaJobs.popupRow(activity, JavaConversionTest.MORE, JavaConversionTest.CONVERT_ICON);
        // Row 4 is the same row that jarSignatureReader and the jar test below use.
        JavaJobs.choose(4);
        JavaJobs.waitFor(() -> JavaJobs.latestDialog() instanceof androidx.appcompat.app.b_2);
        String message = String.valueOf(shadowOf(JavaJobs.latestAlert()).getMessage());
        assertTrue(message.contains("Can't merge I and L"));
        // The unchanged title list shows that no tab was opened.
        assertEquals(before, Jobs.tabs(activity));
    }

    @Test
    public void theJarHandedToTheOptionHoldsTheClassThatRunsAsTheSmaliSays() throws Exception {
        MainActivity activity = StartTest.start();
        JavaConversionTest.javaTabShown(activity, JavaConversionTest.convert(activity, 4));
        List<File> found = new ArrayList<>();
        jars(App.getInstance().getCacheDir(), found);
        // Exactly one jar is expected; the list of found files becomes the failure message.
        assertEquals(found.toString(), 1, found.size());
        // With a null parent, only the bootstrap loader sits above this one, so com.jv.A must come
        // from the jar and not from the test classpath.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {found.get(0).toURI().toURL()}, null)) {
            Class<?> a = loader.loadClass("com.jv.A");
            Object instance = a.getConstructor().newInstance();
            // total(4) runs the loop of JavaJobs.rich with v1 = 0, 1, 2, 3, so v0 = 0+1+2+3 = 6.
            assertEquals(6, a.getMethod("total", int.class).invoke(instance, 4));
            assertTrue(a.getField("name").getType() == String.class);
        }
    }
}
