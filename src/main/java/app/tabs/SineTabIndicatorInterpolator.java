/*
 * Moves a TabLayout indicator between two tabs by animating its left and right edges with
 * different sine curves. The leading edge moves ahead and the trailing edge follows, so the
 * indicator stretches and then shrinks. The top and bottom bounds are left unchanged.
 */
package app.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import app.anim.Interpolation;

public class SineTabIndicatorInterpolator extends com.google.android.material.tabs.TabIndicatorInterpolator {
	public SineTabIndicatorInterpolator() {}

	@Override
	public void b(TabLayout tabLayout, View startTitle, View endTitle, float progress, Drawable indicator) {
		RectF startRect = com.google.android.material.tabs.TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, startTitle);
		RectF endRect = com.google.android.material.tabs.TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, endTitle);

		float left;
		float right;
		// The edge facing the direction of travel uses sin, which is fast at the start. The other
		// edge uses easeInSine, which is slow at the start. At progress 0.5 the fractions are
		// about 0.707 and 0.293.
		if (startRect.left < endRect.left) {
			// StartTab -> EndTab
			left = easeInSine(progress);
			right = (float) Math.sin(progress * Math.PI / 2);
		} else {
			// EndTab -> StartTab
			left = (float) Math.sin(progress * Math.PI / 2);
			right = easeInSine(progress);
		}

		// The tab rectangles are truncated to int before interpolating, and the existing top and
		// bottom are reused.
		indicator.setBounds(
			Interpolation.lerp((int) startRect.left, (int) endRect.left, left),
			indicator.getBounds().top,
			Interpolation.lerp((int) startRect.right, (int) endRect.right, right),
			indicator.getBounds().bottom
		);
	}

	/**
	 * Maps 0 to 0 and 1 to 1, with 0.5 giving 1 - cos(pi/4), about 0.293.
	 */
	public static float easeInSine(float a) {
		return (float) (1 - Math.cos((a * Math.PI) / 2));
	}
}
