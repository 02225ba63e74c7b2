/*
 * Robolectric tests load one dex holding classes A and B, whose constants read back as 7 and 2.
 * They then either edit A's smali and save it, or remove B from the tree. Saving through the menu
 * replaces A in the loaded dex while B and the class order stay. A smali error shows a dialog
 * naming the bad token and leaves the loaded class as it was. Removing B drops it from the tree
 * and from what Jobs.loaded finds.
 */
package ma.dexter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.PopupMenu;

import app.activity.ComponentCache;
import app.registry.ComponentRegistry;

import com.android.tools.smali.dexlib2.iface.ClassDef;

import io.github.rosemoe.sora.widget.CodeEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ma.dexter.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Save edited smali back into the loaded dex; remove a class from the tree. */
@RunWith(RobolectricTestRunner.class)
public class SaveRemoveTest {

    /** The app with a dex of two classes loaded and their package open. */
    static MainActivity loaded() throws Exception {
        // Opening the com.one row makes the A and B rows present, so tests can open or long-press
        // them.
        MainActivity activity = StartTest.start();
        Jobs.dex("a.dex", Jobs.cls("Lcom/one/A;", 7), Jobs.cls("Lcom/one/B;", 2));
        Jobs.pick(activity, "a.dex");
        Jobs.tapRow(activity, "com.one");
        return activity;
    }

    @Test
    public void anEditedConstantIsSavedIntoTheLoadedClass() throws Exception {
        MainActivity activity = loaded();
        CodeEditor editor = Jobs.openClass(activity, "A", "Lcom/one/A;");
        // 0x7 is A's constant in the smali text, so replacing it with 0x9 should read back as 9
        // after saving.
        editor.setText(editor.getText().toString().replace("0x7", "0x9"));
        Jobs.menu(activity, R.id.menu_save);
        // Saving ends with a toast, and waiting for it keeps the checks below from running early.
        Jobs.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(9, Jobs.constant(Jobs.loaded("Lcom/one/A;")));
        assertEquals(2, Jobs.constant(Jobs.loaded("Lcom/one/B;")));
        // Replaced in place: the dex keeps its class order.
        List<String> order = new ArrayList<>();
        // The first entry of ComponentCache.lock.items is the loaded dex, and its entries give the
        // class order.
        Object dex = ComponentCache.lock.items.get(0);
        for (ClassDef cls : ((ComponentRegistry) dex).entries) order.add(cls.getType());
        assertEquals(Arrays.asList("Lcom/one/A;", "Lcom/one/B;"), order);
    }

    @Test
    public void aBrokenInstructionShowsTheAssemblersErrorAndKeepsTheClass() throws Exception {
        MainActivity activity = loaded();
        CodeEditor editor = Jobs.openClass(activity, "A", "Lcom/one/A;");
        // nope is not a valid literal, so assembly of A fails.
        editor.setText(editor.getText().toString().replace("const/16 p0, 0x7", "const/16 p0, nope"));
        Jobs.menu(activity, R.id.menu_save);
        // Waits until the latest dialog is an androidx.appcompat.app.b_2, then reads its message.
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.b_2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
        assertTrue(message, dialog.isShowing() && message.contains("nope"));
        // The failed save leaves A's loaded constant at 7.
        assertEquals(7, Jobs.constant(Jobs.loaded("Lcom/one/A;")));
    }

    @Test
    public void aRemovedClassIsGoneFromTheTreeAndTheLoadedDex() throws Exception {
        MainActivity activity = loaded();
        ((android.view.View) Jobs.find(Jobs.tree(activity), "B").getParent()).performLongClick();
        // Long-pressing B's row opens a popup menu, and its remove item is clicked through the
        // shadow's listener.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_remove));
        Jobs.idle();
        // B is gone from both the tree and the loaded dex, while A stays in both.
        assertFalse(Jobs.texts(activity).contains("B"));
        assertTrue(Jobs.texts(activity).contains("A"));
        assertNull(Jobs.loaded("Lcom/one/B;"));
        assertNotNull(Jobs.loaded("Lcom/one/A;"));
    }
}
