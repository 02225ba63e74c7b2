/*
 * The class-tree tab has a fixed id and a fixed key, so it always counts as the same tab with
 * unchanged content; its title comes from a string resource.
 */
package app.items;

import android.content.Context;

/**
 * The first tab, the class tree; it is never closed.
 */
public final class FixedListItem extends ListItem {
    public static final String ID = "tree";

    public FixedListItem() {
        super(ID);
    }

    @Override
    public Object getKey() {
        return ID;
    }

    @Override
    public CharSequence title(Context context) {
        return context.getString(ma.dexter.R.string.classes_tab);
    }
}
