/*
 * Only hands the base context and theme resource to ContextThemeWrapper, adding no behaviour of
 * its own.
 */
package app.theme;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * A context with a theme laid over its own.
 */
public class ThemeContextWrapper extends ContextThemeWrapper {
    public ThemeContextWrapper(Context base, int theme) {
        super(base, theme);
    }
}
