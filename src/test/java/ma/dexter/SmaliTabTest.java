/*
 * Builds a.dex with classes A and B, opens A through the tree page and keeps its editor, then
 * checks the smali text, highlighting, tab reuse, undo and redo from the menu, and the popup
 * checkboxes. Every step works on the state the one before left, so the order matters.
 */
package ma.dexter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.style.ForegroundColorSpan;
import android.widget.CheckBox;

import io.github.rosemoe.sora.widget.CodeEditor;

import java.util.Arrays;
import java.util.List;

import ma.dexter.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A class opens as smali in its own tab; undo and redo; the editor options popup. */
@RunWith(RobolectricTestRunner.class)
public class SmaliTabTest {

    @Test
    public void aClassOpensAsSmaliInItsOwnTabWithUndoRedoAndThePopup() throws Exception {
        MainActivity activity = StartTest.start();
        Jobs.dex("a.dex", Jobs.cls("Lcom/one/A;", 7), Jobs.cls("Lcom/one/B;", 2));
        Jobs.pick(activity, "a.dex");
        Jobs.tapRow(activity, "com.one");
        CodeEditor editor = Jobs.openClass(activity, "A", "Lcom/one/A;");
        String text = editor.getText().toString();
        // The 7 given to cls for A is expected back as const/16 p0, 0x7, and passing text as the
        // message prints the whole listing on a failure.
        assertTrue(text, text.contains(".super Ljava/lang/Object;") && text.contains(".field public count:I")
                && text.contains(".method public run()I") && text.contains("const/16 p0, 0x7"));
        // Tab 0 is the tree page, so A lands at index 1 and becomes the selected tab.
        assertEquals(Arrays.asList("A", 1), Arrays.asList(Jobs.tabs(activity).get(1), Jobs.selected(activity)));
        assertEquals(2, Jobs.tabs(activity).size());
        Jobs.waitFor(() -> editor.getText().getSpans(0, text.length(), ForegroundColorSpan.class).length > 0);

        // Classes are opened from the tree page, so tab 0 is selected before each open.
        Jobs.selectTab(activity, 0);
        Jobs.openClass(activity, "B", "Lcom/one/B;");
        assertEquals(3, Jobs.tabs(activity).size());
        // The same class again: its tab is selected, no tab is added.
        Jobs.selectTab(activity, 0);
        Jobs.openClass(activity, "A", "Lcom/one/A;");
        assertEquals(3, Jobs.tabs(activity).size());
        // A keeps index 1 even though B, now at index 2, was opened after it.
        assertEquals(1, Jobs.selected(activity));

        // An edit, undone and redone from the editor's menu.
        editor.getText().insert(0, "# note\n");
        Jobs.menu(activity, R.id.menu_undo);
        assertEquals(text, editor.getText().toString());
        Jobs.menu(activity, R.id.menu_redo);
        assertEquals("# note\n" + text, editor.getText().toString());

        // The popup's word-wrap and auto-completion rows change the editor and show it next time.
        List<CheckBox> checks = Jobs.popupChecks(activity);
        assertEquals(2, checks.size());
        assertEquals(Arrays.asList(editor.C, editor.J), Arrays.asList(checks.get(0).isChecked(), checks.get(1).isChecked()));
        // The first row's expected state is derived from editor.C's starting value, which the test
        // does not fix.
        boolean wrap = editor.C;
        checks.get(0).performClick();
        Jobs.idle();
        assertEquals(!wrap, editor.C);
        checks = Jobs.popupChecks(activity);
        checks.get(1).performClick();
        Jobs.idle();
        // One click has to leave editor.J false, so the second row is assumed to start checked.
        assertFalse(editor.J);
        checks = Jobs.popupChecks(activity);
        assertEquals(Arrays.asList(!wrap, false), Arrays.asList(checks.get(0).isChecked(), checks.get(1).isChecked()));
    }
}
