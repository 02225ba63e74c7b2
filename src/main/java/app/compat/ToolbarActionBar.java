/*
 * Adapts a Toolbar to ActionBarBase by passing the title and subtitle straight to it, so text set
 * here appears on that toolbar.
 */
package app.compat;

import androidx.appcompat.widget.Toolbar;

/**
 * An action bar shown by a Toolbar of the activity's layout.
 */
public class ToolbarActionBar extends ActionBarBase {
    public final Toolbar toolbar;

    public ToolbarActionBar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        toolbar.setSubtitle(subtitle);
    }
}
