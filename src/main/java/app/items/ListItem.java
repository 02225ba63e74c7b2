/*
 * Base of every tab: the final id decides which tab it is, while subclasses supply a key for
 * comparing content and a title read through a Context.
 */
package app.items;

import android.content.Context;

/**
 * A tab of the main activity. Tabs with the same id are the same tab; getKey() tells whether its
 * content changed.
 */
public abstract class ListItem {
    public final String id;

    protected ListItem(String id) {
        this.id = id;
    }

    public abstract Object getKey();

    /** The tab's title. */
    public abstract CharSequence title(Context context);
}
