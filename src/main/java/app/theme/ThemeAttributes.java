/*
 * Static lookup of boolean attributes in a context's theme, falling back to the caller's default.
 */
package app.theme;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads attributes of a context's theme.
 */
public final class ThemeAttributes {
    private ThemeAttributes() {}

    /** The boolean value of the theme attribute, or the default when the theme does not set it. */
    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue value = new TypedValue();
        // resolveAttribute with true follows references to their final value; an attribute the
        // theme sets with another type, such as a color, still gives the default.
        if (context.getTheme().resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }
}
