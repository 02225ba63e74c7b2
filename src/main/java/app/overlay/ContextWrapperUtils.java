/*
 * Returns a context that applies the theme overlay named by a view's android:theme. The value is
 * looked up in the given attributes first, then through the default style attribute, then in the
 * default style resource.
 */
package app.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

/**
 * Wraps a context in the theme overlay that a view's style (or its attributes) names with
 * android:theme, so that the view reads its attributes through it; without one the context stays.
 */
public final class ContextWrapperUtils {
    private ContextWrapperUtils() {}

    public static Context wrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.theme}, defStyleAttr, defStyleRes);
        int overlay = values.getResourceId(0, 0);
        // The array is recycled before any return, so no path leaks it.
        values.recycle();
        if (overlay == 0) return context;
        // A wrapper that already uses this overlay is reused instead of being wrapped again.
        if (context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == overlay) return context;
        return new ContextThemeWrapper(context, overlay);
    }
}
