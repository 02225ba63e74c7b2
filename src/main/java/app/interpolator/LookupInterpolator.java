/*
 * Maps animation progress onto a table of evenly spaced samples: inputs outside (0, 1) clamp to 0
 * or 1, and inputs inside pick two neighbouring samples and a fraction between them.
 */
package app.interpolator;

import android.view.animation.Interpolator;

import measure.Interpolations;

public abstract class LookupInterpolator implements Interpolator {

    public final float[] values;
    public final float step;

    public LookupInterpolator(float[] values) {
        this.values = values;
        step = 1f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float progress) {
        if (progress >= 1f) {
            return 1f;
        } else if (progress <= 0f) {
            return 0f;
        } else {
            // The index is capped at length - 2 so valueIndex + 1 stays in range; at least two
            // samples are needed. For example, with five samples the step is 0.25, and progress
            // 0.6 gives index 2 and t = 0.4.
            final int valueIndex = Math.min((int) (progress * (values.length - 1)), values.length - 2);
            final float segmentIndex = valueIndex * step;
            final float segmentProgress = progress - segmentIndex;
            final float t = segmentProgress / step;
            return Interpolations.interpolate(values[valueIndex + 1], values[valueIndex], t, values[valueIndex]);
        }
    }
}
