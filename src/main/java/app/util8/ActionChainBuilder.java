package app.util8;

import android.graphics.drawable.Drawable;

import app.text3.Action;
import app.text3.Function1;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a popup menu: sections (section) of items (ChainList.item), each with a title, an icon and
 * a click action, or custom items (ItemBuilderConfig) with their own layout and binder.
 */
public final class ActionChainBuilder {
    final List<ChainList> sections = new ArrayList<>();

    /** Adds a section that init fills. */
    public void section(Function1 init) {
        ChainList section = new ChainList();
        init.invoke(section);
        sections.add(section);
    }

    public ActionChain build() {
        if (sections.isEmpty()) throw new IllegalStateException("Popup menu sections cannot be empty!");
        return new ActionChain(sections);
    }

    /** A section: an optional title and its items (ChainItem or ItemBuilderConfig). */
    public static final class ChainList {
        public String title;
        public final List<Object> items = new ArrayList<>();

        /** Adds an item that init fills. */
        public void item(Function1 init) {
            ChainItem item = new ChainItem();
            init.invoke(item);
            items.add(item);
        }
    }

    /** An item: title, icon, and the action run on a click (the popup closes first). */
    public static final class ChainItem {
        public String title = "";
        public Drawable icon;
        public Action action;

        public void onClick(Action action) {
            this.action = action;
        }
    }

    /**
     * A custom item: b closes the popup on a click, d is its layout, c_4 binds the inflated view.
     */
    public static final class ItemBuilderConfig {
        public boolean b = true;
        public int d;
        public e_2 c_4;
    }
}
