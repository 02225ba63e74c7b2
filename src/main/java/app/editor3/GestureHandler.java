/*
 * Queries and callbacks for touch input on the editor: scrolling, fling, long press and scaling.
 */
package app.editor3;

public interface GestureHandler {
    boolean canScrollHorizontally();

    boolean isScaling();

    void onFling();

    void onLongPress();

    void onScrollStateChanged(int state);

    void onTouch(android.view.MotionEvent event);
}
