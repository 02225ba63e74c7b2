/*
 * Draws a track and a thumb in the container's overlay and keeps them in step with the Helper.
 * Every pre-draw lays them out again from the scroll offset, every scroll change shows them and
 * restarts a hide timer, and touches go to a TouchHandler built on this panel. moveTo maps a thumb
 * offset back to a scroll offset, the inverse of the layout mapping. setHeld marks a drag, and the
 * views stay shown until it ends.
 */
package scroller;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import app.jar.TouchHandler;

/**
 * A fast scroller over a scrolling view: a track along its end edge with a thumb that follows
 * the scroll position and can be dragged (TouchHandler) to scroll. header is the track, content
 * the thumb; getBounds() is the padding they keep.
 */
public class SlidePanel {

    /** The scrolling view as the scroller sees it. */
    public interface Helper {
        void addOnPreDrawListener(Runnable listener);

        void addOnScrollChangedListener(Runnable listener);

        void addOnTouchEventListener(TouchHandler handler);

        int getScrollRange();

        int getScrollOffset();

        void scrollTo(int offset);
    }

    public final ViewGroup container;
    public final Helper helper;
    public final View header;
    public final View content;
    public final Orientation popupStyle;
    public final ViewAdapter animation;
    public final int slop;
    public final int minTouchTarget;
    private final Rect padding;
    public boolean enabled;
    public boolean dragging;
    public float downX;
    public float downY;
    public float dragY;
    public float lastY;
    public int offset;
    /**
     * The thumb's top within the track at the last layout, in pixels.
     */
    public int baseOffset;
    /**
     * The thumb height in pixels, read from the thumb drawable at each layout; it is 0 until the
     * first layout.
     */
    public int handleHeight;
    private final Runnable autoHide;

    public SlidePanel(ViewGroup container, Helper helper, Rect padding, Drawable trackDrawable, Drawable thumbDrawable,
            Orientation popupStyle, ViewAdapter animation) {
        this.container = container;
        this.helper = helper;
        this.padding = padding;
        this.popupStyle = popupStyle;
        this.animation = animation;
        slop = ViewConfiguration.get(container.getContext()).getScaledTouchSlop();
        // 48 dp in pixels, for example 96 at density 2; hitTest grows smaller views to this size.
        minTouchTarget = (int) (48 * container.getResources().getDisplayMetrics().density);
        header = new View(container.getContext());
        header.setBackground(trackDrawable);
        content = new View(container.getContext());
        content.setBackground(thumbDrawable);
        header.setAlpha(0f);
        content.setAlpha(0f);
        // The container does not measure or lay out overlay views, so layoutViews places them by
        // hand.
        container.getOverlay().add(header);
        container.getOverlay().add(content);
        // dragging is checked when the hide runs, so a hide posted before a drag started does
        // nothing while the thumb is held.
        autoHide = () -> {
            if (!dragging) animation.hide(header, content);
        };
        helper.addOnPreDrawListener(this::layoutViews);
        helper.addOnScrollChangedListener(this::onScrollChanged);
        helper.addOnTouchEventListener(new TouchHandler(this));
    }

    /** The padding the track keeps inside the view. */
    public Rect getBounds() {
        // Padding given at construction wins; otherwise each call returns a new Rect of the
        // container's current padding.
        if (padding != null) return padding;
        return new Rect(container.getPaddingLeft(), container.getPaddingTop(), container.getPaddingRight(),
                container.getPaddingBottom());
    }

    private int trackLength() {
        Rect bounds = getBounds();
        return container.getHeight() - bounds.top - bounds.bottom;
    }

    private int scrollOffsetRange() {
        // The scrollable distance is the content height less the visible height, for example 5000
        // - 1000 = 4000; it is 0 when the content fits.
        return Math.max(0, helper.getScrollRange() - container.getHeight());
    }

    private int thumbOffsetRange() {
        return Math.max(0, trackLength() - handleHeight);
    }

    /** Places the track and thumb for the current size and scroll position. */
    private void layoutViews() {
        Drawable thumb = content.getBackground();
        Drawable track = header.getBackground();
        // A drawable with no intrinsic size reports -1, hence the maxima with 0.
        int width = Math.max(track == null ? 0 : track.getIntrinsicWidth(), thumb == null ? 0 : thumb.getIntrinsicWidth());
        handleHeight = Math.max(0, thumb == null ? 0 : thumb.getIntrinsicHeight());
        Rect bounds = getBounds();
        int scrollX = container.getScrollX();
        int scrollY = container.getScrollY();
        // Pins the track to the right padding edge. The container's scroll is added here and
        // subtracted again in hitTest.
        int left = container.getWidth() - bounds.right - width + scrollX;
        int top = bounds.top + scrollY;
        enabled = scrollOffsetRange() > 0;
        int range = scrollOffsetRange();
        // Scales the scroll offset to a thumb offset in long arithmetic, so the product cannot
        // overflow an int: room 800, offset 2000 and range 4000 give 400.
        baseOffset = range == 0 ? 0 : (int) ((long) thumbOffsetRange() * helper.getScrollOffset() / range);
        header.layout(left, top, left + width, top + trackLength());
        content.layout(left, top + baseOffset, left + width, top + baseOffset + handleHeight);
    }

    private void onScrollChanged() {
        layoutViews();
        // Content that fits does not show the scroller.
        if (!enabled) return;
        animation.show(header, content);
        // Removing before posting leaves only one pending hide, so the views stay up for the full
        // delay after the last scroll.
        container.removeCallbacks(autoHide);
        container.postDelayed(autoHide, ViewAdapter.AUTO_HIDE_DELAY);
    }

    /** Whether (x, y) of the view's area falls on the child, grown to the minimum touch size. */
    public boolean hitTest(View view, float x, float y) {
        int scrollX = container.getScrollX();
        int scrollY = container.getScrollY();
        // Each side grows by half the shortfall: a 24-pixel-wide thumb with a 96-pixel target
        // gains 36 on the left and 36 on the right.
        int grow = Math.max(0, minTouchTarget - view.getWidth()) / 2;
        int growY = Math.max(0, minTouchTarget - view.getHeight()) / 2;
        return x >= view.getLeft() - scrollX - grow && x < view.getRight() - scrollX + grow
                && y >= view.getTop() - scrollY - growY && y < view.getBottom() - scrollY + growY;
    }

    /** Scrolls so that the thumb sits at the offset along the track. */
    public void moveTo(int thumbOffset) {
        int thumbRange = thumbOffsetRange();
        // Clamps the thumb to the track and then scales back: room 800, thumb 400 and range 4000
        // give scroll offset 2000.
        thumbOffset = Math.max(0, Math.min(thumbOffset, thumbRange));
        int scrollOffset = thumbRange == 0 ? 0 : (int) ((long) scrollOffsetRange() * thumbOffset / thumbRange);
        helper.scrollTo(scrollOffset);
    }

    public void setHeld(boolean held) {
        // A repeated call with the same state does nothing, so the hide is never posted twice.
        if (dragging == held) return;
        dragging = held;
        // Stops a scrolling parent from taking over the drag.
        if (held && container.getParent() != null) container.getParent().requestDisallowInterceptTouchEvent(true);
        header.setPressed(held);
        content.setPressed(held);
        if (held) {
            container.removeCallbacks(autoHide);
            animation.show(header, content);
        } else {
            container.postDelayed(autoHide, ViewAdapter.AUTO_HIDE_DELAY);
        }
    }
}
