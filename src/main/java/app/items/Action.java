/*
 * A tab showing a class's smali view. Its id is the class's type descriptor and its key is the
 * link, so a link to another member of the same class changes the content of the same tab.
 */
package app.items;

import android.content.Context;

import app.model5.Link;

/**
 * The tab of a class opened as smali text; one tab a class (its type is the id). The link also
 * names the member to show.
 */
public final class Action extends ListItem {
    public final Link link;

    public Action(Link link) {
        super(link.kind.getType());
        this.link = link;
    }

    @Override
    public Object getKey() {
        return link;
    }

    @Override
    public CharSequence title(Context context) {
        return simpleName(link.kind.getType());
    }

    /** "Lcom/x/Y;" gives "Y". */
    static String simpleName(String type) {
        String name = type;
        // Text that is not wrapped in L and ; is kept whole before the cut at the last slash.
        if (name.startsWith("L") && name.endsWith(";")) name = name.substring(1, name.length() - 1);
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
