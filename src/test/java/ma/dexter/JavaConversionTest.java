/*
 * Tests the class tab's conversion to Java for each of its six list rows. convert opens com.jv.A
 * through JavaJobs, taps the toolbar popup row with the convert icon, checks that the list has six
 * rows, and chooses one. It also checks that a progress dialog appeared at once. javaTabShown then
 * waits for the new A.java tab and checks its text, that it cannot be edited, and that it uses the
 * Java language. Two more tests check that the unsaved editor text is what gets converted and that
 * smali which fails to assemble leads to an error dialog and no new tab.
 */
package ma.dexter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import java.util.List;

import app.editor.EditorFragment;
import app.editor.EditorFragment2;
import ma.dexter.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The class tab's conversion item turns the class into Java. */
@RunWith(RobolectricTestRunner.class)
public class JavaConversionTest {
    /**
     * MORE is the toolbar item id for clickMenuItem; CONVERT_ICON is the drawable resource id that
     * JavaJobs.withIcon compares with the id a row's icon was created from.
     */
    static final int MORE = 0x7f0800d1, CONVERT_ICON = 0x7f070077;

    /** Opens com.jv.A, taps the conversion item and the option at this row; returns the tabs before. */
    static List<String> convert(MainActivity activity, int option) throws Exception {
        JavaJobs.openClass(activity, "com.jv", "A", JavaJobs.rich("Lcom/jv/A;"));
        List<String> before = Jobs.tabs(activity);
        JavaJobs.popupRow(activity, MORE, CONVERT_ICON);
        // Six rows, one for each of the tests below that run options 0 to 5.
        assertEquals(6, JavaJobs.items().getAdapter().getCount());
        int progress = JavaJobs.shown(ProgressDialog.class).size();
        JavaJobs.choose(option);
        // Choosing a row shows exactly one progress dialog right away, before the work finishes.
        assertEquals(progress + 1, JavaJobs.shown(ProgressDialog.class).size());
        return before;
    }

    /** Checks that a new tab A.java opened with read-only, Java-highlighted text that declares A and its methods. */
    static String javaTabShown(MainActivity activity, List<String> before) throws Exception {
        // A new tab is added at the end, so its index equals the old count and its title is read
        // there.
        JavaJobs.waitFor(() -> Jobs.tabs(activity).size() == before.size() + 1);
        assertEquals("A.java", Jobs.tabs(activity).get(before.size()));
        List<ProgressDialog> progress = JavaJobs.shown(ProgressDialog.class);
        // The last progress dialog shown is taken as the conversion's own.
        ProgressDialog last = progress.get(progress.size() - 1);
        // shown with an empty message, which the task's steps then replace
        assertTrue(!last.isShowing() && shadowOf(last).getMessage().length() > 0);
        // The tab title can appear before the editor fragment is selected, so this waits for the
        // EditorFragment2 kind as well.
        JavaJobs.waitFor(() -> JavaJobs.editor(activity) instanceof EditorFragment2);
        EditorFragment java = JavaJobs.editor(activity);
        String text = java.getEditor().getText().toString();
        // The whole text is the failure message, so a failed check shows what was produced.
        assertTrue(text, text.contains("class A") && text.contains("total(int") && text.contains("label()"));
        assertFalse(java.getEditor().isEditable());
        assertTrue(java.getEditor().getEditorLanguage() instanceof editor.lang.JavaLanguage);
        return text;
    }

    static String runOption(int option) throws Exception {
        MainActivity activity = StartTest.start();
        return javaTabShown(activity, convert(activity, option));
    }

    /** The two jadx entries differ by the engine's fallback mode: only it lists the loop as gotos. */
    @Test public void jadx() throws Exception { assertFalse(runOption(0).contains("goto")); }

    /**
     * The fallback output of the loop in JavaJobs.rich keeps its backward jump as a goto.
     */
    @Test public void jadxFallback() throws Exception { assertTrue(runOption(1).contains("goto")); }

    /**
     * Rows 2 to 5 are checked only by the shared tab, text and progress assertions.
     */
    @Test public void jarAttributeReader() throws Exception { runOption(2); }

    @Test public void jarFileScanner() throws Exception { runOption(3); }

    @Test public void jarSignatureReader() throws Exception { runOption(4); }

    @Test public void helpAction() throws Exception { runOption(5); }

    /** The conversion takes the editor's text as it stands, edited and not saved. */
    @Test
    public void editedUnsavedTextIsWhatTurnsIntoJava() throws Exception {
        MainActivity activity = StartTest.start();
        EditorFragment tab = JavaJobs.openClass(activity, "com.jv", "E", JavaJobs.rich("Lcom/jv/E;"));
        // The method is renamed only in the editor and is not saved, so sum in the output shows
        // that the editor text was used.
        tab.getEditor().setText(tab.getEditor().getText().toString().replace("total(I)I", "sum(I)I"));
        List<String> before = Jobs.tabs(activity);
        JavaJobs.popupRow(activity, MORE, CONVERT_ICON);
        JavaJobs.choose(0);
        JavaJobs.waitFor(() -> Jobs.tabs(activity).size() == before.size() + 1 && JavaJobs.editor(activity) instanceof EditorFragment2);
        String text = JavaJobs.editor(activity).getEditor().getText().toString();
        assertTrue(text, text.contains("sum(int") && !text.contains("total("));
    }

    /** Smali that does not assemble (edited, not saved): the assembling step's error dialog, no tab. */
    @Test
    public void unassemblableTextShowsTheErrorDialogAndNoTab() throws Exception {
        MainActivity activity = StartTest.start();
        EditorFragment tab = JavaJobs.openClass(activity, "com.jv", "A", JavaJobs.rich("Lcom/jv/A;"));
        // The method header has no descriptor and no .end method, so assembling fails.
        tab.getEditor().setText(".class public Lcom/jv/A;\n.super Ljava/lang/Object;\n.method bad\n");
        List<String> before = Jobs.tabs(activity);
        JavaJobs.popupRow(activity, MORE, CONVERT_ICON);
        int shown = JavaJobs.shown(ProgressDialog.class).size();
        JavaJobs.choose(0);
        // The dialog at the index counted before the choice belongs to this conversion.
        ProgressDialog progress = JavaJobs.shown(ProgressDialog.class).get(shown);
        // The wait requires both conditions, so that a dialog left from earlier does not count
        // once the work has ended.
        JavaJobs.waitFor(() -> !progress.isShowing() && JavaJobs.latestDialog() instanceof androidx.appcompat.app.b_2);
        ShadowAlertDialog error = shadowOf(JavaJobs.latestAlert());
        assertTrue(String.valueOf(error.getMessage()).length() > 0);
        // Equal title lists mean the failure opened no tab.
        assertEquals(before, Jobs.tabs(activity));
    }
}
