/*
 * Draws an extra layer for a feature onto a canvas, and reports whether it is visible and enabled.
 */
package app.editor3;

import android.graphics.Canvas;
import android.graphics.Paint;

import feature.BaseFeature;

public interface PaintDecorator {
    void draw(Canvas canvas, Paint paint, BaseFeature element, boolean b);

    boolean isVisible();

    boolean isEnabled();
}
