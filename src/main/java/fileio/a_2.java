/*
 * Works on packed ARGB ints: c swaps the alpha byte, and a blends two colours with the over
 * formula in integer arithmetic.
 */
package fileio;

import android.graphics.Color;

/**
 * Colour helpers (shrunk name): c sets a colour's alpha, a draws one colour over another.
 */
public final class a_2 {
    private a_2() {}

    /** The colour with its alpha replaced by alpha (0..255). */
    public static int c(int color, int alpha) {
        if (alpha < 0 || alpha > 255) throw new IllegalArgumentException("alpha must be between 0 and 255.");
        // Clears the top byte and ORs the new alpha in, e.g. c(0xFF112233, 0x80) gives 0x80112233.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /** foreground composited over background (source-over). */
    public static int a(int foreground, int background) {
        int bgAlpha = Color.alpha(background);
        int fgAlpha = Color.alpha(foreground);
        // The result alpha is 255 minus the product of both transparencies over 255. A background
        // of 255 gives 255, and both alphas 0 give 0.
        int alpha = 0xFF - (((0xFF - bgAlpha) * (0xFF - fgAlpha)) / 0xFF);
        int red = composite(Color.red(foreground), fgAlpha, Color.red(background), bgAlpha, alpha);
        int green = composite(Color.green(foreground), fgAlpha, Color.green(background), bgAlpha, alpha);
        int blue = composite(Color.blue(foreground), fgAlpha, Color.blue(background), bgAlpha, alpha);
        return Color.argb(alpha, red, green, blue);
    }

    private static int composite(int fg, int fgAlpha, int bg, int bgAlpha, int alpha) {
        // A fully transparent result has no colour, and returning 0 here also avoids dividing by
        // zero.
        if (alpha == 0) return 0;
        // Weights each channel by its alpha, weights the background also by the foreground's
        // transparency, then divides by the result alpha. An opaque foreground gives back its own
        // channel.
        return ((0xFF * fg * fgAlpha) + (bg * bgAlpha * (0xFF - fgAlpha))) / (alpha * 0xFF);
    }
}
