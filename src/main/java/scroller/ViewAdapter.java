/*
 * Fades both views to full opacity in 150 ms or to transparent in 200 ms. AUTO_HIDE_DELAY is the
 * delay in milliseconds that SlidePanel passes to postDelayed before hiding.
 */
package scroller;

import android.view.View;

/**
 * Shows and hides the fast scroller's track and thumb with a short fade; hidden again a while
 * after the list stops scrolling.
 */
public class ViewAdapter {
    public static final long AUTO_HIDE_DELAY = 1500;
    public final View view;

    public ViewAdapter(View view) {
        this.view = view;
    }

    public void show(View track, View thumb) {
        track.animate().alpha(1f).setDuration(150).start();
        thumb.animate().alpha(1f).setDuration(150).start();
    }

    public void hide(View track, View thumb) {
        track.animate().alpha(0f).setDuration(200).start();
        thumb.animate().alpha(0f).setDuration(200).start();
    }
}
