/*
 * ProgressLogger callback that only keeps a BottomSheetBehavior and an expanded flag in final
 * fields for later readers.
 */
package app.sheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.ui.ProgressLogger;

public class BottomSheetHolder implements ProgressLogger.Callback {
    public final BottomSheetBehavior behavior;
    public final boolean expanded;

    public BottomSheetHolder(BottomSheetBehavior bottomSheetBehavior, boolean expanded) {
        this.behavior = bottomSheetBehavior;
        this.expanded = expanded;
    }
}
