/*
 * Touch listener for a dialog's decor view. It computes the content bounds, shifted by the
 * background's left and top insets, and leaves touches inside them alone. A touch outside is
 * copied, recast as an outside or out-of-window event and handed to the dialog.
 */
package ui.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {
    
    public final Dialog dialog;
    public final int left, top;
    public final int touchSlop;

    /**
     * Only the left and top outsets are kept. They shift the content view's bounds into the
     * touched view's coordinates.
     */
    public OutsideTouchListener(Dialog dialog, Rect outsets) {
        this.dialog = dialog;
        this.left = outsets.left;
        this.top = outsets.top;
        touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        View container = view.findViewById(android.R.id.content);
        // For example, content at left 0 with width 300 and a 24 px left inset spans 24 to 324.
        int containerLeft = container.getLeft() + this.left;
        int containerRight = containerLeft + container.getWidth();
        int containerTop = container.getTop() + this.top;
        int containerBottom = containerTop + container.getHeight();
        RectF containerRect = new RectF(containerLeft, containerTop, containerRight, containerBottom);
        // Returning false leaves touches inside the content for the content views to handle.
        if (containerRect.contains(event.getX(), event.getY())) {
            return false;
        }
        MotionEvent cloned = MotionEvent.obtain(event);
        // A finger lift outside the content is reported as ACTION_OUTSIDE.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            cloned.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Before Android P, the copy becomes a DOWN event placed one pixel beyond the window touch
        // slop, up and to the left of the origin. This places it outside the window by more than
        // the slop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            cloned.setAction(MotionEvent.ACTION_DOWN);
            cloned.setLocation(-(touchSlop + 1), -(touchSlop + 1));
        }
        view.performClick();
        // The dialog's own handling decides whether the touch counts as consumed.
        return dialog.onTouchEvent(cloned);
    }
}
