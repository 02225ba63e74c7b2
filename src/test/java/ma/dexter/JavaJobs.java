/*
 * Shared steps for the class-tab tests, built on the Jobs helpers. openClass assembles smali into
 * a dex, picks it, and taps rows until a class tab has text, and editor finds that tab's fragment.
 * popupRow opens a toolbar popup and clicks the row whose icon was created from a given resource.
 * choose taps a row of the latest list dialog. shown, latestDialog and latestAlert read
 * Robolectric's record of dialogs, and waitFor runs the main looper while background work
 * finishes.
 */
package ma.dexter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.n_2;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.editor.EditorFragment;
import ma.dexter.ui.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps of the class-tab jobs: open a class tab, tap popup rows by their icon, read tabs. */
final class JavaJobs {
    private JavaJobs() {}

    /** A class with two fields and three methods (one with a loop and a condition). */
    static String rich(String type) {
        // total(n) adds 0 to n-1 with a backward goto; for n = 4 the result is 6. label returns
        // the name field.
        return ".class public " + type + "\n.super Ljava/lang/Object;\n"
                + ".field public count:I\n.field public name:Ljava/lang/String;\n"
                + ".method public constructor <init>()V\n    .registers 1\n"
                + "    invoke-direct {p0}, Ljava/lang/Object;-><init>()V\n    return-void\n.end method\n"
                + ".method public total(I)I\n    .registers 4\n    const/4 v0, 0\n    const/4 v1, 0\n"
                + "    :loop\n    if-ge v1, p1, :done\n    add-int/2addr v0, v1\n    add-int/lit8 v1, v1, 1\n"
                + "    goto :loop\n    :done\n    return v0\n.end method\n"
                + ".method public label()Ljava/lang/String;\n    .registers 2\n"
                + "    iget-object v0, p0, " + type + "->name:Ljava/lang/String;\n    return-object v0\n.end method\n";
    }

    /** Loads a dex holding these classes through the picker and opens the class pkg.Name's tab. */
    static EditorFragment openClass(MainActivity activity, String pkg, String name, String... classes) throws Exception {
        // The classes are assembled into in.dex in the picker's root folder and picked; the
        // package row then expands and the class row opens its tab.
        Jobs.dex("in.dex", classes);
        Jobs.pick(activity, "in.dex");
        Jobs.tapRow(activity, pkg);
        Jobs.tapRow(activity, name);
        // Loading runs in the background, so the editor is taken only once it holds text.
        waitFor(() -> editor(activity) != null && editor(activity).getEditor().getText().length() > 0);
        return editor(activity);
    }

    /** The editor fragment of the selected tab. */
    static EditorFragment editor(MainActivity activity) {
        n_2 shown = null;
        // All fragments are scanned and the last EditorFragment whose L is non-null and shown is
        // kept; the result is null when none matches.
        for (n_2 f : activity.getFragments()) if (f instanceof EditorFragment && f.L != null && f.L.isShown()) shown = f;
        return (EditorFragment) shown;
    }

    /** Taps the toolbar's more item of the class tab and, in its popup, the row with this icon. */
    static void popupRow(MainActivity activity, int menuId, int icon) {
        // Fails unless the activity handled the menu item.
        assertTrue(shadowOf(activity).clickMenuItem(menuId));
        Jobs.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View row = withIcon(popup.getContentView(), icon);
        // The icon id is printed in hex in the failure message.
        assertTrue("no row with icon " + Integer.toHexString(icon), row != null);
        row.performClick();
        Jobs.idle();
    }

    /**
     * The search is depth-first and returns the parent of the first ImageView whose drawable was
     * created from this resource id, which is the clickable row; it returns null when no view
     * matches.
     */
    static View withIcon(View view, int icon) {
        if (view instanceof ImageView) {
            Drawable d = ((ImageView) view).getDrawable();
            if (d != null && shadowOf(d).getCreatedFromResId() == icon) return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withIcon(((ViewGroup) view).getChildAt(i), icon);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the tab with this title. */
    static void tapTab(MainActivity activity, String title) {
        TabLayout strip = activity.findViewById(R.id.tabs);
        // The title's index among the tab titles is also its index in the strip.
        int i = Jobs.tabs(activity).indexOf(title);
        assertTrue(title + " not in " + Jobs.tabs(activity), i >= 0);
        strip.getTabAt(i).g.performClick();
        Jobs.idle();
    }

    /** The rows of the latest list dialog. */
    static ListView items() {
        // Throws ClassCastException if the latest dialog is not an AlertDialog or its view is not
        // a ListView.
        return (ListView) shadowOf(latestAlert()).getView();
    }

    /** Taps the row at this position of the latest list dialog. */
    static void choose(int position) {
        ListView list = items();
        // The clicked row is built fresh from the adapter, and its position doubles as its id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Jobs.idle();
    }

    /** The dialogs shown so far, of this kind. */
    static <T extends Dialog> List<T> shown(Class<T> kind) {
        List<T> found = new ArrayList<>();
        // Robolectric keeps shown dialogs in the order they were shown, closed ones included, so a
        // caller can count them before an action and index the new one afterwards.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (kind.isInstance(d)) found.add(kind.cast(d));
        return found;
    }

    /** Like Jobs.waitFor, for slower work; fails naming the kind of dialog shown last. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The check runs at most 600 times with 50 ms pauses, about 30 seconds, and the looper
        // runs between checks so that posted results arrive.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Jobs.idle();
        }
        // The message names the last dialog, which tells an error dialog apart from a hang.
        assertTrue("last dialog: " + latestDialog(), done.getAsBoolean());
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
