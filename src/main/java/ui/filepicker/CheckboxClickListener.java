/*
 * Toggles the checkbox and copies its new state into the CacheEntry held by the checkbox's
 * listener. It then adds that entry to the static CacheRegistry.cache or removes it from there.
 * Next it updates the picker dialog's select button: with no entries the button is disabled,
 * dimmed and shows the plain label; otherwise it is enabled and shows the label with the count.
 * Finally the dialog's adapter is refreshed when its loadCount is 0.
 */
package ui.filepicker;

import android.graphics.Color;
import android.view.View;

import com.github.angads25.filepicker.widget.MaterialCheckbox;

import java.util.HashMap;

import app.cache.CacheEntry;
import app.cache.CacheRegistry;
import app.files.ui.EntryAdapter;

import picker.PickerDialog;

public class CheckboxClickListener implements View.OnClickListener {

    public final MaterialCheckbox checkbox;

    @Override
    public void onClick(View v) {
        // Each later read of k comes after setChecked, so pinned and the add-or-remove branch
        // follow the value k holds then.
        checkbox.setChecked(!checkbox.k);
        MaterialCheckbox x = checkbox;
        // x.l must be an EntryAdapter.CheckListener, or this cast throws ClassCastException.
        CacheEntry cacheEntry = ((EntryAdapter.CheckListener) x.l).entry;
        cacheEntry.pinned = x.k;
        EntryAdapter adapter = ((EntryAdapter.CheckListener) x.l).adapter;
        if (x.k) {
            // selection mode 1 adds to the current entries, any other mode starts a new map
            if (adapter.properties.loadCount == 1) {
                CacheRegistry.cache.put(cacheEntry.path, cacheEntry);
            } else {
                // A new map drops the earlier selections, so only this entry is left selected.
                CacheRegistry.cache = new HashMap<>();
                CacheRegistry.cache.put(cacheEntry.path, cacheEntry);
            }
        } else {
            String path = cacheEntry.path;
            CacheRegistry.cache.remove(path);
        }
        PickerDialog.SelectionListener listener = (PickerDialog.SelectionListener) adapter.listener;
        if (listener.dialog.buttonLabel == null) {
            // The label is loaded from resources only once and then stays cached on the dialog.
            listener.dialog.buttonLabel = listener.dialog.context.getResources().getString(2131689509);
        }
        int itemCount = CacheRegistry.entryCount();
        String displayText;
        if (itemCount == 0) {
            listener.dialog.selectButton.setEnabled(false);
            int defaultColor = listener.dialog.context.getResources().getColor(2131034159, listener.dialog.context.getTheme());
            // Alpha 128 of 255 draws the same colour at about half opacity.
            listener.dialog.selectButton.setTextColor(Color.argb(128, Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor)));
            displayText = listener.dialog.buttonLabel;
        } else {
            listener.dialog.selectButton.setEnabled(true);
            int defaultColor = listener.dialog.context.getResources().getColor(2131034159, listener.dialog.context.getTheme());
            listener.dialog.selectButton.setTextColor(defaultColor);
            // Builds the label, a table slice, the count, and another table slice.
            displayText = listener.dialog.buttonLabel + decodeChars(0, 2, -25764) + itemCount + decodeChars(2, 4, -25939);
        }
        listener.dialog.selectButton.setText(displayText);
        if (listener.dialog.properties.loadCount == 0) {
            listener.dialog.adapter.notifyDataSetChanged();
        }
    }

    private static short[] charTable;

    static {
        charTable = new short[] {-25732, -25740, -25980, -25971};
    }

    /**
     * Same XOR slice routine as in ExpressionRewriter, reading this class's four-entry table.
     */
    private static String decodeChars(int offset, int len, int xor)
    {
        int idx = 0;
        char[] r = new char[len - offset];
        for(int i=offset; i<len; i++)
        {
            r[idx++] = (char) (charTable[i] ^ xor);
        }
        return new String(r);
    }

    public CheckboxClickListener(MaterialCheckbox x) {
        checkbox = x;
    }
}
