/*
 * LabelState action bound to one BottomSheetBehavior and one int state. perform ignores its view
 * and row, passes the stored state to the behavior's A method and always returns true.
 */
package app.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.view.LabelState;

public class SheetDragListener implements LabelState {
    public final BottomSheetBehavior behavior;
    public final int state;

    public SheetDragListener(BottomSheetBehavior bottomSheetBehavior, int state) {
        this.behavior = bottomSheetBehavior;
        this.state = state;
    }

    @Override
    public boolean perform(View view, LabelState.Row row) {
        this.behavior.A(this.state);
        return true;
    }
}
