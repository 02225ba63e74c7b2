/*
 * Resolves theme attributes for a Context. a looks one up in the theme. c turns that value into a
 * color int, or fails with a message naming the component and the attribute's resource name.
 */
package v2;

import android.content.Context;
import android.util.TypedValue;

/**
 * Theme attribute lookup.
 */
public final class MaterialAttributes {
    private MaterialAttributes() {
    }

    /** The value the context's theme gives the attribute, or null when the theme has none. */
    public static TypedValue a(Context context, int attr) {
        TypedValue value = new TypedValue();
        // The true argument follows references, so an attribute that points at another attribute
        // yields the value it finally resolves to.
        return context.getTheme().resolveAttribute(attr, value, true) ? value : null;
    }

    /**
     * The color that the context's theme gives the attribute (a color value, or the color of the
     * resource it names); a theme without it is an error naming the component that needs it.
     */
    public static int c(Context context, int attr, String component) {
        TypedValue value = a(context, attr);
        if (value == null) {
            throw new IllegalArgumentException(String.format(
                    "%1$s requires a value for the %2$s attribute to be set in your app theme.",
                    component, context.getResources().getResourceName(attr)));
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        // A value that is not an inline color but carries a resource id is loaded through
        // getColor; with no resource id the raw data is returned unchanged.
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }
}
