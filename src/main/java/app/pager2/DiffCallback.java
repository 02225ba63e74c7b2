/*
 * Compares the adapter's current items, taken as the old list, with a new list, position by
 * position. a matches positions whose items have equal keys. b needs both items to be Actions, or
 * both OpenFileEvents, with the same getItemIdOf value. d gives the old size and c the new one.
 */
package app.pager2;

import androidx.recyclerview.widget.l_2;

import java.util.List;

import app.rewrite.NodeRewriter;

import app.items.Action;
import app.items.ListItem;
import app.items.OpenFileEvent;

public final class DiffCallback extends l_2.b_2 {
    @Override
    public boolean a(int oldItemPosition, int newItemPosition) {
        Object oldKey = adapter.items.get(oldItemPosition).getKey();
        Object newKey = items.get(newItemPosition).getKey();
        return NodeRewriter.nullSafeEquals(oldKey, newKey);
    }
    @Override
    public boolean b(int oldItemPosition, int newItemPosition) {
        boolean sameKind;

        boolean bothActions = adapter.items.get(oldItemPosition) instanceof Action && items.get(newItemPosition) instanceof Action;
        boolean bothEvents = adapter.items.get(oldItemPosition) instanceof OpenFileEvent && items.get(newItemPosition) instanceof OpenFileEvent;

        // Mixed kinds never match: an Action and an OpenFileEvent with the same id still give
        // false.
        if (!bothEvents && !bothActions) {
            sameKind = false;
        } else {
            sameKind = true;
        }

        if (sameKind) {
            long oldId = adapter.getItemIdOf(adapter.items.get(oldItemPosition));
            long newId = adapter.getItemIdOf(items.get(newItemPosition));
            if (oldId == newId) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int d() {
        return adapter.items.size();
    }

    @Override
    public int c() {
        return items.size();
    }



    public final ItemAdapter adapter;

    public final List<ListItem> items;

    public DiffCallback(ItemAdapter adapter, List<? extends ListItem> newItems) {
        this.adapter = adapter;
        // The cast keeps the caller's list object itself, so later changes to that list show
        // through items.
        items = (List<ListItem>) newItems;
    }
}
