/*
 * Check box that can tint its button with colors derived from the current theme. The constructor
 * wraps the context with default style resources and reads styled attributes. It applies an
 * explicit button tint when the first attribute is set and records whether theme colors are
 * wanted. When the box is attached, theme colors are applied only if they were requested and no
 * tint is set. The derived tint list is built once and cached in a field.
 */
package app.ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.g_2;

import app.shadow.ResourceIds;

import app.util8.CoreUtils;

import app.style.StyleUtils;

import app.res.ColorUtils;

import app.overlay.ContextWrapperUtils;

public class MaterialCheckBox extends g_2 {
  /**
   * ColorStateList uses the first row that matches the view's state, and row i pairs with
   * colors[i]; a negative id means that state must be absent.
   */
  public static final int[][] CHECKED_STATES =
      new int[][] {
          new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
          new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
          new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
          new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
      };
  public ColorStateList materialThemeColorsTintList;
  public boolean useMaterialThemeColors;

  public MaterialCheckBox(Context context, AttributeSet attrs) {
    super(ContextWrapperUtils.wrap(context, attrs, 2130903170, 2131755666), attrs, 2130903170);

    // Reassigning to getContext() makes the attributes below resolve against the wrapped context
    // rather than the caller's.
    context = getContext();
    TypedArray a =
        StyleUtils.obtainStyledAttributes(
            context,
            attrs,
            ResourceIds.attrIdsR,
            2130903170,
            2131755666);

    // An explicit tint set here makes the null check in onAttachedToWindow skip the theme colors.
    if (a.hasValue(0)) {
      setButtonTintList(ColorUtils.getColorStateList(context, a, 0));
    }
    useMaterialThemeColors = a.getBoolean(1, false);

    // The TypedArray must not be read after recycle, so every value is pulled out first.
    a.recycle();
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (useMaterialThemeColors && getButtonTintList() == null) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    // Passing false sets the tint to null, which removes any tint, including one set from
    // attributes.
    setButtonTintList(useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    // Once built, the list is reused, so a later theme change does not alter it.
    if (materialThemeColorsTintList == null) {
      int[][] states = CHECKED_STATES;
      int[] colors = new int[states.length];
      int colorControlActivated = CoreUtils.resolveViewAttr(this, 2130903225);
      int colorOnSurface = CoreUtils.resolveViewAttr(this, 2130903241);
      final int colorSurface = CoreUtils.resolveViewAttr(this, 2130903234);
      // Colors follow the state rows: enabled checked, enabled unchecked, then the two disabled
      // rows, which share one blend at 0.38.
      colors[0] = CoreUtils.blendColors(colorOnSurface, colorControlActivated, 1f);
      colors[1] = CoreUtils.blendColors(colorOnSurface, colorSurface, 0.54f);
      colors[2] = CoreUtils.blendColors(colorOnSurface, colorSurface, 0.38f);
      colors[3] = CoreUtils.blendColors(colorOnSurface, colorSurface, 0.38f);
      materialThemeColorsTintList = new ColorStateList(states, colors);
    }
    return materialThemeColorsTintList;
  }
}
