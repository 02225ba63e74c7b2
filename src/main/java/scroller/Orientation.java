/*
 * A singleton that styles the popup TextView: centred text at size 24 in scaled pixels (the unit
 * setTextSize(float) uses), with fixed ARGB text and background colours.
 */
package scroller;

import android.view.Gravity;
import android.widget.TextView;

/**
 * The style of the fast scroller's popup text (shown beside the thumb while dragging).
 */
public final class Orientation {
    public static final Orientation INSTANCE = new Orientation();

    private Orientation() {}

    public void apply(TextView popup) {
        popup.setGravity(Gravity.CENTER);
        popup.setTextSize(24);
        popup.setTextColor(0xFFFFFFFF);
        popup.setBackgroundColor(0xFF3F51B5);
    }
}
