/*
 * Adapts a RecyclerView to SlidePanel.Helper: listeners go to its ViewTreeObserver or to an item
 * touch listener, and the range, offset and scrolling use its vertical scroll computations.
 */
package scroller;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import app.jar.TouchHandler;

/**
 * The fast scroller's access to a list: its scroll range and offset, scrolling, and its draw,
 * scroll and touch events (touches go to the scroller before the rows).
 */
public class DefaultHelper implements SlidePanel.Helper {
    public final RecyclerView view;
    public final Object popupTextProvider;

    public DefaultHelper(RecyclerView view, Object popupTextProvider) {
        this.view = view;
        this.popupTextProvider = popupTextProvider;
    }

    @Override
    public void addOnPreDrawListener(Runnable listener) {
        // Returning true lets the pending draw go ahead.
        view.getViewTreeObserver().addOnPreDrawListener(() -> {
            listener.run();
            return true;
        });
    }

    @Override
    public void addOnScrollChangedListener(Runnable listener) {
        view.getViewTreeObserver().addOnScrollChangedListener(listener::run);
    }

    @Override
    public void addOnTouchEventListener(TouchHandler handler) {
        view.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                // A true result makes RecyclerView send the rest of the gesture to onTouchEvent
                // instead of the rows; false leaves the event to the rows.
                return handler.onTouch(event);
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                // The result is ignored here, because once RecyclerView intercepts it keeps
                // sending the gesture to this method.
                handler.onTouch(event);
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallow) {}
        });
    }

    @Override
    public int getScrollRange() {
        return view.computeVerticalScrollRange();
    }

    @Override
    public int getScrollOffset() {
        return view.computeVerticalScrollOffset();
    }

    @Override
    public void scrollTo(int offset) {
        // RecyclerView scrolls only by a distance, so the target becomes a delta: target 300 with
        // current offset 120 scrolls by 180.
        view.scrollBy(0, offset - view.computeVerticalScrollOffset());
    }
}
