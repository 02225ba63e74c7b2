/*
 * Linear interpolation for int and float values.
 */
package app.anim;

/**
 * Linear interpolation between two values.
 */
public final class Interpolation {
    private Interpolation() {}

    public static int lerp(int start, int end, float fraction) {
        // The int offset is rounded: lerp(0, 10, 0.25f) is 0 + round(2.5) = 3. A fraction outside
        // 0 to 1 extrapolates.
        return start + Math.round(fraction * (end - start));
    }

    public static float lerp(float start, float end, float fraction) {
        return start + fraction * (end - start);
    }
}
