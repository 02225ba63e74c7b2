/*
 * Passes check-box toggles from a checklist row to the bound item's callback and then notifies the
 * row holder. CheckItemBinder creates one listener per bind, pairing that row's CheckItem with its
 * e_2 holder. onCheckedChanged null-checks both, hands the new state to item.onCheckedChange and
 * then calls holder.g.
 */
package app.checklist;

import app.rewrite.NodeRewriter;

import android.widget.CompoundButton;

import app.util8.e_2;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckItem item;
    public final e_2 holder;

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        CheckItem checkItem = this.item;
        e_2 viewHolder = this.holder;
        NodeRewriter.checkNotNullMessage(checkItem, decodeRange(0, 7, 11162));
        NodeRewriter.checkNotNullMessage(viewHolder, decodeRange(7, 22, 11085));
        // Only the callback gets the new state; item.checked is left as it was. holder.g.invoke() runs
        // after it and is skipped if the callback throws.
        checkItem.onCheckedChange.invoke(Boolean.valueOf(isChecked));
        viewHolder.g.invoke();
    }

    public CheckChangeListener(CheckItem item, e_2 viewHolder) {
        this.item = item;
        this.holder = viewHolder;
    }


    private static short[] encodedStrings = {(short) 11198, (short) 11250, (short) 11253, (short) 11254,
            (short) 11262, (short) 11263, (short) 11240, (short) 11113, (short) 11065, (short) 11045, (short) 11044,
            (short) 11070, (short) 11026, (short) 11113, (short) 11071, (short) 11048, (short) 11054, (short) 11048,
            (short) 11044, (short) 11067, (short) 11048, (short) 11071};

    /**
     * Builds a string from encodedStrings[start, end) by XORing each entry with xor and narrowing
     * it to char. A start past end throws NegativeArraySizeException, and an end past the table
     * throws ArrayIndexOutOfBoundsException.
     */
    private static String decodeRange(int start, int end, int xor) {
        char[] buf = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            buf[i] = (char) (encodedStrings[start + i] ^ xor);
        }
        return new String(buf);
    }
}
