/*
 * Reads isLightTheme and the display density once, at construction. compose then blends a colour
 * toward white by an amount that grows with the logarithm of the elevation in dp.
 */
package app.elevation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * Lightens a surface colour by its elevation in dark themes (a, enabled), as material surfaces do;
 * light themes keep the colour.
 */
public final class ElevationOverlay {
    public final boolean a;
    public final float density;

    public ElevationOverlay(Context context) {
        TypedArray values = context.obtainStyledAttributes(new int[]{android.R.attr.isLightTheme});
        // When the theme attribute is missing, the default is true (light), which leaves the
        // overlay off.
        boolean light = values.getBoolean(0, true);
        values.recycle();
        this.a = !light;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /** The colour with the overlay for the elevation (px) drawn over it, when enabled. */
    public int compose(int color, float elevation) {
        if (!a || elevation <= 0f) return color;
        float dp = elevation / density;
        // A density of 2 and an elevation of 8 px give 4 dp, so alpha = (4.5 × ln 5 + 2) / 100 ≈
        // 0.092. A red of 0 then becomes round(255 × 0.092) = 24.
        float alpha = (float) ((4.5f * Math.log(dp + 1f) + 2f) / 100f);
        alpha = Math.min(1f, Math.max(0f, alpha));
        int red = Math.round(Color.red(color) + (255 - Color.red(color)) * alpha);
        int green = Math.round(Color.green(color) + (255 - Color.green(color)) * alpha);
        int blue = Math.round(Color.blue(color) + (255 - Color.blue(color)) * alpha);
        // The input colour's alpha is kept; only red, green and blue are blended.
        return Color.argb(Color.alpha(color), red, green, blue);
    }
}
