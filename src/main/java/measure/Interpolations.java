/*
 * A static helper for linear interpolation; its private constructor stops instances from being
 * made.
 */
package measure;

/**
 * Linear interpolation written as (end - start) * fraction + base; callers pass the start as base.
 */
public final class Interpolations {
    private Interpolations() {}

    public static float interpolate(float end, float start, float fraction, float base) {
        // With end 10, start 2, fraction 0.25 and base 2 this returns 4. The base is added as
        // given, so a base other than start shifts the result.
        return (end - start) * fraction + base;
    }
}
