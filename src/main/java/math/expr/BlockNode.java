/*
 * Builds a Path through begin, lineTo and addArc while tracking the current end point in endX and
 * endY. begin must come first, because it resets the path and records the start point and angles.
 */
package math.expr;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * The outline of one corner or edge of a material shape, as path operations from a start point.
 */
public class BlockNode {
    public final Path path = new Path();
    public float startX;
    public float startY;
    public float startAngle;
    public float sweepAngle;
    public float endX;
    public float endY;

    /** Starts again at (x, y); the angles give the direction the outline starts in and turns by. */
    public void begin(float x, float y, float startAngle, float sweepAngle) {
        path.reset();
        path.moveTo(x, y);
        this.startX = x;
        this.startY = y;
        this.endX = x;
        this.endY = y;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    public void lineTo(float x, float y) {
        path.lineTo(x, y);
        endX = x;
        endY = y;
    }

    /** An arc of the oval in (left, top, right, bottom), from startAngle by sweepAngle degrees. */
    public void addArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle) {
        path.arcTo(new RectF(left, top, right, bottom), startAngle, sweepAngle, false);
        // Places the end point on the oval from its centre and half-width and half-height at
        // startAngle plus sweepAngle. For example, oval 0,0,100,100 with 0 plus 90 degrees gives
        // (50, 100), the bottom in screen coordinates.
        double end = Math.toRadians(startAngle + sweepAngle);
        endX = (left + right) / 2f + (right - left) / 2f * (float) Math.cos(end);
        endY = (top + bottom) / 2f + (bottom - top) / 2f * (float) Math.sin(end);
    }
}
