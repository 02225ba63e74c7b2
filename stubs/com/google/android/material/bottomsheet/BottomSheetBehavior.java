// Stand-in for com.google.android.material.bottomsheet.BottomSheetBehavior: the state of a bottom
// sheet view (expanded 3, collapsed 4 at its peek height, hidden 5); A(state) is setState, i the
// sheet's background drawable whose corners follow the state.
package com.google.android.material.bottomsheet;

import android.view.View;

import math.expr.MaterialShapeDrawable;

public class BottomSheetBehavior {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    public MaterialShapeDrawable i;
    public int state = STATE_COLLAPSED;
    public int peekHeight;
    private View sheet;

    public void attach(View sheet) {
        this.sheet = sheet;
        A(state);
    }

    public void A(int state) {
        this.state = state;
        if (i != null) i.q(state == STATE_EXPANDED ? 0f : 1f);
        if (sheet == null) return;
        // Moves the sheet at once by visibility and translation; the library's behaviour settles
        // the sheet into the new state with an animation.
        switch (state) {
            case STATE_EXPANDED:
                sheet.setVisibility(View.VISIBLE);
                sheet.setTranslationY(0f);
                break;
            case STATE_HIDDEN:
                sheet.setVisibility(View.GONE);
                break;
            default:
                sheet.setVisibility(View.VISIBLE);
                sheet.setTranslationY(Math.max(0, sheet.getHeight() - peekHeight));
                break;
        }
    }
}
