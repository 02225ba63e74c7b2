/*
 * Turns a styled colour attribute into a ColorStateList: the context's lookup of a referenced
 * resource comes first, and the TypedArray's own conversion is the fallback.
 */
package app.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

/**
 * Reads a colour attribute as a colour state list: a colour resource keeps its states, a plain
 * colour becomes a list of one.
 */
public final class ColorUtils {
    private ColorUtils() {}

    public static ColorStateList getColorStateList(Context context, TypedArray attributes, int index) {
        if (attributes.hasValue(index)) {
            // An id of 0 means the value is not a resource reference, such as an inline colour;
            // the fallback below then handles it, as it does when the context lookup yields null.
            int id = attributes.getResourceId(index, 0);
            if (id != 0) {
                ColorStateList list = context.getColorStateList(id);
                if (list != null) return list;
            }
        }
        return attributes.getColorStateList(index);
    }
}
