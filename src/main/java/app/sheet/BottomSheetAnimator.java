/*
 * Animator listener that passes each animated Float to the q method of the MaterialShapeDrawable
 * held in the behavior's field i. It does nothing while that drawable is null. The animator must
 * produce Float values, or the cast fails.
 */
package app.sheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import math.expr.MaterialShapeDrawable;

public class BottomSheetAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final BottomSheetBehavior behavior;

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animatedValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        // Read again on every frame, so a drawable set or cleared during the animation is picked
        // up.
        MaterialShapeDrawable drawable = this.behavior.i;
        if (drawable != null) {
            drawable.q(animatedValue);
        }
    }

    public BottomSheetAnimator(BottomSheetBehavior bottomSheetBehavior) {
        this.behavior = bottomSheetBehavior;
    }
}
