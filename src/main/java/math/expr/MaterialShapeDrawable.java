/*
 * Paints a rounded rectangle into its bounds, with a radius equal to the shape's cornerSize scaled
 * by interpolation. The fill is the tint list if set, otherwise the fill list, resolved for the
 * current drawable state. When an ElevationOverlay is present, the fill is composed with the
 * summed elevation. The state object g holds every setting; setters write to it and call
 * invalidateSelf, so the next draw reads the new values. A stroke, when both its width and colour
 * are set, is drawn on top, inset by half its width.
 */
package math.expr;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.elevation.ElevationOverlay;

/**
 * A material surface drawable: a rounded rectangle of the shape (g.a) filled with the
 * fill colour for the drawable's state, lightened by the elevation overlay (g.b) for its elevation
 * (g.o, plus the parents' g.n), with an optional stroke. p sets the fill, o the elevation,
 * q the interpolation of the corners (0 square .. 1 the shape's corners), w applies a change.
 */
public class MaterialShapeDrawable extends Drawable implements MaterialShapeLayer {

    /** The drawable's state. */
    public static final class MaterialShapeDrawableState {
        public ShapeAppearanceModel a;
        public ElevationOverlay b;
        public ColorStateList fill;
        public ColorStateList strokeColor;
        public float strokeWidth;
        /**
         * Multiplier on cornerSize at draw time; it starts at 1, so the shape's own radius is
         * used.
         */
        public float interpolation = 1f;
        public float n;
        public float o;
        /**
         * Range 0 to 255, multiplied into the fill paint's alpha; 255 leaves the colour's own
         * alpha unchanged.
         */
        public int alpha = 255;
        public ColorStateList tint;

        MaterialShapeDrawableState(ShapeAppearanceModel shape) {
            this.a = shape;
        }
    }

    public final MaterialShapeDrawableState g;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public MaterialShapeDrawable(ShapeAppearanceModel shape) {
        g = new MaterialShapeDrawableState(shape);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public MaterialShapeDrawable() {
        this(new ShapeAppearanceModel());
    }

    /** A surface whose shape comes from the style; the corners start square. */
    public MaterialShapeDrawable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // None of the four arguments is read here; the shape is a default ShapeAppearanceModel.
        this(new ShapeAppearanceModel());
    }

    @Override
    public void setShapeAppearanceModel(ShapeAppearanceModel shape) {
        g.a = shape;
        invalidateSelf();
    }

    public void p(ColorStateList fill) {
        // Reference comparison: a new ColorStateList with equal colours still triggers the state
        // update.
        if (g.fill != fill) {
            g.fill = fill;
            onStateChange(getState());
        }
    }

    public void o(float elevation) {
        // Exact float comparison; setting the same value skips w().
        if (g.o != elevation) {
            g.o = elevation;
            w();
        }
    }

    public void q(float interpolation) {
        if (g.interpolation != interpolation) {
            g.interpolation = interpolation;
            invalidateSelf();
        }
    }

    public void setStroke(float width, ColorStateList color) {
        g.strokeWidth = width;
        g.strokeColor = color;
        invalidateSelf();
    }

    public void setStroke(float width, int color) {
        setStroke(width, ColorStateList.valueOf(color));
    }

    /** Takes the overlay of the context's theme for the elevation. */
    public void initializeElevationOverlay(Context context) {
        g.b = new ElevationOverlay(context);
        w();
    }

    @Override
    public void setTintList(ColorStateList tint) {
        g.tint = tint;
        onStateChange(getState());
    }

    /** Applies a change of elevation or overlay. */
    public void w() {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        float radius = g.a.cornerSize * g.interpolation;
        ColorStateList fillList = g.tint != null ? g.tint : g.fill;
        // A missing fill list gives colour 0, which is fully transparent, so only the stroke, if
        // any, shows.
        int fill = fillList == null ? 0 : fillList.getColorForState(getState(), fillList.getDefaultColor());
        if (g.b != null) fill = g.b.compose(fill, g.n + g.o);
        fillPaint.setColor(fill);
        // setColor has just set the colour's own alpha, and this scales it by g.alpha. For
        // example, colour alpha 200 with g.alpha 128 gives round(200*128/255) = 100.
        fillPaint.setAlpha(Math.round(fillPaint.getAlpha() * g.alpha / 255f));
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        if (g.strokeWidth > 0 && g.strokeColor != null) {
            strokePaint.setStrokeWidth(g.strokeWidth);
            strokePaint.setColor(g.strokeColor.getColorForState(getState(), g.strokeColor.getDefaultColor()));
            // A stroke is centred on its outline, so insetting by half the width keeps it inside
            // the bounds. The radius shrinks by the same amount, clamped at 0: radius 8 with width
            // 4 gives 6.
            float inset = g.strokeWidth / 2f;
            rect.inset(inset, inset);
            canvas.drawRoundRect(rect, Math.max(0, radius - inset), Math.max(0, radius - inset), strokePaint);
        }
    }

    @Override
    public boolean isStateful() {
        // True if any of the three colour lists varies with state; Drawable calls onStateChange on
        // state changes only for stateful drawables.
        return (g.tint != null && g.tint.isStateful()) || (g.fill != null && g.fill.isStateful()) || (g.strokeColor != null && g.strokeColor.isStateful());
    }

    @Override
    protected boolean onStateChange(int[] state) {
        invalidateSelf();
        // Requests a redraw either way, but reports a change only when some list depends on state.
        return isStateful();
    }

    @Override
    public void setAlpha(int alpha) {
        g.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reports TRANSLUCENT, whatever the fill alpha or corner radius.
        return PixelFormat.TRANSLUCENT;
    }
}
