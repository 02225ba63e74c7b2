/*
 * Fetches a drawable by resource id through the context's resources, passing the context's current
 * theme so theme-dependent values in it resolve.
 */
package app.resources;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads drawables of the app's resources with the context's theme.
 */
public final class ResourceHelper {
    public static final ResourceHelper INSTANCE = new ResourceHelper();

    private ResourceHelper() {}

    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id, context.getTheme());
    }
}
