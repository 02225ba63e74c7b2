/*
 * Alert dialog builder that gives the dialog a rounded material background inset from the window
 * edges. The constructor wraps the context in a theme overlay and reads four background insets,
 * swapping start and end for RTL. It then builds a shape drawable with a themed fill color and an
 * elevation overlay. On Android P and later, the theme's dialog corner radius can replace the
 * shape's corners. a() wraps that drawable in an InsetDrawable as the window background and
 * installs OutsideTouchListener with the same insets.
 */
package ui.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.b_2;

import app.elevation.ElevationOverlay;

import app.overlay.ContextWrapperUtils;

import app.shadow.ResourceIds;

import app.style.StyleUtils;

import app.theme.ThemeContextWrapper;

import math.expr.MaterialShapeDrawable;
import math.expr.ShapeAppearanceModel;

public class RoundedAlertDialog extends b_2.a_2 {

    public Drawable background;
    public final Rect insets;

    /**
     * When the overlay attribute resolves to a nonzero theme, the wrapped context gets a further
     * theme wrapper. Otherwise the wrapped context is returned as is.
     */
    private static Context themeWrap(Context base) {
        TypedValue colorAttr = v2.MaterialAttributes.a(base, 2130903586);
        int theme = colorAttr == null ? 0 : colorAttr.data;
        Context themed = ContextWrapperUtils.wrap(base, null, 2130903079, 2131755244);
        return (theme != 0) ? new ThemeContextWrapper(themed, theme) : themed;
    }

    /**
     * Returns the same attribute's data, or 0 when it does not resolve. This value becomes the
     * superclass theme argument.
     */
    private static int dialogTheme(Context base) {
        TypedValue colorAttr = v2.MaterialAttributes.a(base, 2130903586);
        return colorAttr == null ? 0 : colorAttr.data;
    }

    public RoundedAlertDialog(Context context) {
        // Both helpers are static and read the unwrapped context, because they run before the
        // superclass constructor.
        super(themeWrap(context), dialogTheme(context));
        // The builder's own themed context.
        Context dialogContext = a.a;
        Resources.Theme theme = dialogContext.getTheme();
        Resources res = dialogContext.getResources();
        int[] attrs = ResourceIds.attrIdsL;
        int[] textAppearanceAttrs = new int[0];

        // Validates the style and the attribute set against the same default attribute and style
        // that the read below uses.
        StyleUtils.validateStyle(dialogContext, null, 2130903079, 2131755244);
        StyleUtils.validateAttrs(dialogContext, null, attrs, 2130903079, 2131755244, textAppearanceAttrs);
        TypedArray dialogAttrs = dialogContext.obtainStyledAttributes(null, attrs, 2130903079, 2131755244);

        // Each inset falls back to a dimension resource when its attribute is missing. Attribute
        // indices follow attrs, so index 2 is start and index 0 is bottom.
        int backgroundInsetStart = dialogAttrs.getDimensionPixelSize(2, res.getDimensionPixelSize(2131099868));
        int backgroundInsetTop = dialogAttrs.getDimensionPixelSize(3, res.getDimensionPixelSize(2131099869));
        int backgroundInsetEnd = dialogAttrs.getDimensionPixelSize(1, res.getDimensionPixelSize(2131099867));
        int backgroundInsetBottom = dialogAttrs.getDimensionPixelSize(0, res.getDimensionPixelSize(2131099866));
        // Recycled only after all four values are read, since a TypedArray cannot be read after
        // recycle.
        dialogAttrs.recycle();

        // Account for RTL when setting backgroundInsets.
        boolean isRtl = res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // After the swap, the first value is always the physical left inset. In RTL, the end inset
        // becomes left.
        if (isRtl) {
            int swapped = backgroundInsetEnd;
            backgroundInsetEnd = backgroundInsetStart;
            backgroundInsetStart = swapped;
        }

        // These offsets serve two purposes. They inset the window background in a(), and
        // OutsideTouchListener uses their left and top to shift the content bounds.
        insets = new Rect(
                backgroundInsetStart, backgroundInsetTop, backgroundInsetEnd, backgroundInsetBottom);

        // This color becomes the shape's fill below.
        int color = v2.MaterialAttributes.c(
                dialogContext,
                2130903241,
                RoundedAlertDialog.class.getCanonicalName());
        
        MaterialShapeDrawable dialogBackground =
                new MaterialShapeDrawable(dialogContext, null, 2130903079, 2131755244);
        dialogBackground.g.b = new ElevationOverlay(dialogContext);
        dialogBackground.w();
        dialogBackground.p(ColorStateList.valueOf(color));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Apply the corner size from the theme overlays if it exists.
            TypedValue dialogCornerSize = new TypedValue();
            theme.resolveAttribute(android.R.attr.dialogCornerRadius, dialogCornerSize, true);
            // Only a dimension-typed value is applied. A negative size leaves the styled corners
            // unchanged.
            if (dialogCornerSize.type == TypedValue.TYPE_DIMENSION) {
                float topLeftDimension =
                        dialogCornerSize.getDimension(res.getDisplayMetrics());
                if (topLeftDimension >= 0) {
                    // A model derived from the current one with this size replaces it, and
                    // invalidateSelf requests a redraw.
                    ShapeAppearanceModel shapeAppearanceModel = dialogBackground.g.a.e(topLeftDimension);
                    dialogBackground.g.a = shapeAppearanceModel;
                    dialogBackground.invalidateSelf();
                }
            }
        }
        // Stored so that a() can wrap it with the insets once the window exists.
        background = dialogBackground;
    }

    @Override
    public b_2 a() {
        // The window and decor view are taken from the dialog the superclass builds.
        b_2 dialog = super.a();
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();

        // Any background other than a MaterialShapeDrawable is inset without an elevation update.
        if (background instanceof MaterialShapeDrawable) {
            // Sets the elevation value from the decorView of the window.
            ((MaterialShapeDrawable) background).o(decorView.getElevation());
        }

        // Updates window background insets.
        window.setBackgroundDrawable(
                new InsetDrawable(
                        background, insets.left, insets.top, insets.right, insets.bottom));

        // Uses the same insets as the background, so only touches beyond the visible dialog
        // surface are treated as outside.
        decorView.setOnTouchListener(new OutsideTouchListener(dialog, insets));
        return dialog;
    }

}
