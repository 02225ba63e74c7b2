/*
 * Robolectric tests drive MainActivity through the jump-to-member list and the go-to action on a
 * text selection, then check which editor is shown and where its cursor sits. Each test starts the
 * activity with StartTest.start and opens a class through JavaJobs.openClass. One test opens class
 * A, another opens B from the smali text in B. lineOf turns a text offset into a zero-based line
 * number so it can be compared with the cursor. goTo selects a slice of text and presses the go-to
 * button in the popup that appears, and other waits until a different, non-empty editor is
 * current.
 */
package ma.dexter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import io.github.rosemoe.sora.widget.CodeEditor;
import ma.dexter.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jump to a member of the open class; go to a definition from a selection. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Raw ids. JUMP_ICON is passed to JavaJobs.popupRow to pick a row, and GO_TO is looked up in
     * the selection popup's content view.
     */
    static final int JUMP_ICON = 0x7f070074, GO_TO = 0x7f08019c;

    /**
     * Smali for class B. It has a field of type A and a run method whose invoke-virtual names A's
     * total(I)I, so the tests have both a method reference and a field type to select.
     */
    static final String B = ".class public Lcom/jv/B;\n.super Ljava/lang/Object;\n.field public a:Lcom/jv/A;\n"
            + ".method public run(Lcom/jv/A;)I\n    .registers 3\n    const/4 v0, 3\n"
            + "    invoke-virtual {p1, v0}, Lcom/jv/A;->total(I)I\n    move-result v0\n    return v0\n.end method\n";

    static int lineOf(CodeEditor editor, String part) {
        String text = editor.getText().toString();
        int at = text.indexOf(part);
        assertTrue(part + " not in " + text, at >= 0);
        return text.substring(0, at).split("\n", -1).length - 1;
    }

    @Test
    public void jumpDialogListsTheMembersAndMovesToTheChosenMethod() throws Exception {
        MainActivity activity = StartTest.start();
        CodeEditor editor = JavaJobs.openClass(activity, "com.jv", "A", JavaJobs.rich("Lcom/jv/A;")).getEditor();
        // Opens the popup from the MORE control and taps the row found by JUMP_ICON, which shows
        // the member list read back below.
        JavaJobs.popupRow(activity, JavaConversionTest.MORE, JUMP_ICON);
        ListView list = JavaJobs.items();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
        // Class A must list exactly five members, and the next checks need rows naming total,
        // count and label.
        assertEquals(rows.toString(), 5, rows.size());
        int second = -1;
        // Keeps the index of the row naming total, so choosing it should move the cursor to
        // total's .method line.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains("total")) second = i;
        assertTrue(rows.toString(), second >= 0 && rows.stream().anyMatch(r -> r.contains("count")) && rows.stream().anyMatch(r -> r.contains("label")));
        JavaJobs.choose(second);
        assertEquals(lineOf(editor, ".method public total(I)I"), editor.getCursor().left.line);
    }

    /** Selects the first occurrence of part (from its offset within it) and taps the go-to button. */
    static void goTo(CodeEditor editor, String part, int from, int length) {
        // from and length are relative to part. For example, a from of "Lcom/jv/A;->".length() + 1
        // (which is 13) with a length of 2 selects "ot" inside total.
        int at = editor.getText().toString().indexOf(part);
        assertTrue(part + " not in " + editor.getText(), at >= 0);
        editor.setSelection(at + from, at + from + length);
        // Lets the main looper run so the selection popup is showing before it is looked up.
        Jobs.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The go-to button lives only in the popup that the selection brings up, so the test fails
        // if no popup is showing.
        assertTrue(popup != null && popup.isShowing());
        View button = popup.getContentView().findViewById(GO_TO);
        button.performClick();
        // Runs the work queued by the click so navigation has begun before the caller waits on it.
        Jobs.idle();
    }

    /** Waits for the shown tab to be another class's, loaded, and returns its editor. */
    static CodeEditor other(MainActivity activity, CodeEditor from) throws Exception {
        // Polls until the current editor differs from the given one and has text, so a newly shown
        // but still empty editor is never returned.
        JavaJobs.waitFor(() -> JavaJobs.editor(activity) != null && JavaJobs.editor(activity).getEditor() != from
                && JavaJobs.editor(activity).getEditor().getText().length() > 0);
        return JavaJobs.editor(activity).getEditor();
    }

    @Test
    public void goToOpensTheReferencedMemberThenSelectsTheOpenTabOfTheSelectedType() throws Exception {
        MainActivity activity = StartTest.start();
        CodeEditor b = JavaJobs.openClass(activity, "com.jv", "B", JavaJobs.rich("Lcom/jv/A;"), B).getEditor();
        // Selects "ot" inside A's total in B's invoke line, which should open A with the cursor on
        // total's method line.
        goTo(b, "Lcom/jv/A;->total(I)I", "Lcom/jv/A;->".length() + 1, 2);
        CodeEditor a = other(activity, b);
        assertTrue(a.getText().toString().startsWith(".class public Lcom/jv/A;"));
        assertEquals(lineOf(a, ".method public total(I)I"), a.getCursor().left.line);

        // Back on B, the tab list is recorded so the second go-to can be shown to add no tab.
        JavaJobs.tapTab(activity, "B");
        List<String> tabs = Jobs.tabs(activity);
        // Selects Lcom/jv/A; in the field line, where offset 2 skips "a:". A is already open, so
        // the very same editor must come back and the tabs must stay unchanged.
        goTo(b, "a:Lcom/jv/A;", 2, "Lcom/jv/A;".length());
        assertTrue(other(activity, b) == a);
        assertEquals(tabs, Jobs.tabs(activity));
    }

    @Test
    public void aTypeThatIsNotLoadedShowsTheMessage() throws Exception {
        MainActivity activity = StartTest.start();
        CodeEditor editor = JavaJobs.openClass(activity, "com.jv", "A", JavaJobs.rich("Lcom/jv/A;")).getEditor();
        List<String> tabs = Jobs.tabs(activity);
        // Selects "jav" inside Ljava/lang/Object;, a type no open class defines. A toast ending
        // with that type appears, and no tab is added.
        goTo(editor, "Ljava/lang/Object;", 1, 3);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("Ljava/lang/Object;"));
        assertEquals(tabs, Jobs.tabs(activity));
    }
}
