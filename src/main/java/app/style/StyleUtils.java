/*
 * Guards the building of a material component. validateStyle fails unless the theme resolves
 * colorSurface, validateAttrs fails unless every listed text appearance attribute resolves to a
 * resource, and obtainStyledAttributes runs the theme check before reading the component's
 * attributes. The TypedArray it returns belongs to the caller, who must recycle it.
 */
package app.style;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import ma.dexter.R;

/**
 * Checks that a material component runs with a material theme (one that sets colorSurface) and
 * that its text appearances resolve, before it reads its attributes.
 */
public final class StyleUtils {
    private StyleUtils() {}

    public static void validateStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Passing only the attribute array reads the current theme, not the component's own
        // attributes.
        TypedArray values = context.obtainStyledAttributes(new int[]{R.attr.colorSurface});
        boolean material = values.hasValue(0);
        // Recycles before the check so the array is returned even when the method throws.
        values.recycle();
        if (!material) {
            throw new IllegalArgumentException("The style on this component requires your app theme to be a material theme.");
        }
    }

    public static void validateAttrs(Context context, AttributeSet attrs, int[] styleAttrs, int defStyleAttr, int defStyleRes,
            int[] textAppearanceAttrs) {
        // With no text appearance attributes to check, nothing is obtained and the method returns
        // at once.
        if (textAppearanceAttrs == null || textAppearanceAttrs.length == 0) return;
        TypedArray values = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        try {
            for (int index : textAppearanceAttrs) {
                // Each entry is an index into styleAttrs; -1 is returned when the attribute is
                // missing or not a resource reference, which fails the check.
                if (values.getResourceId(index, -1) == -1) {
                    throw new IllegalArgumentException("This component requires that you specify a valid text appearance.");
                }
            }
        } finally {
            // The finally block recycles the array also when the check throws.
            values.recycle();
        }
    }

    /** Checks the theme, then reads the attributes. */
    public static TypedArray obtainStyledAttributes(Context context, AttributeSet attrs, int[] styleAttrs, int defStyleAttr,
            int defStyleRes) {
        validateStyle(context, attrs, defStyleAttr, defStyleRes);
        return context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
    }
}
