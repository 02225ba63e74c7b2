/*
 * Holds a fixed corner size in field a; a(RectF) returns it unchanged and ignores the bounds.
 */
package math.expr;

import android.graphics.RectF;

/**
 * A corner size of a fixed number of pixels.
 */
public final class AbsoluteCornerSize {
    public final float a;

    public AbsoluteCornerSize(float size) {
        this.a = size;
    }

    /** The size for a shape of the given bounds: the fixed size. */
    public float a(RectF bounds) {
        return a;
    }
}
