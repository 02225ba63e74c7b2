/*
 * Supplies one fragment per ListItem in items, choosing the fragment by the item's type, and
 * derives long ids from each item's id string. getItemId, containsItem and getItemIdOf all hash
 * the id the same way, with 0 for a null id, so an id reported for a position is found again by
 * containsItem.
 */
package app.pager2;

import androidx.fragment.app.n_2;
import androidx.fragment.app.q_2;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.rewrite.NodeRewriter;

import app.editor.EditorFragment2;
import app.editor.EditorFragment3;
import app.editor.TreeFragment;
import app.items.Action;
import app.items.ListItem;
import app.items.OpenFileEvent;

public final class ItemAdapter extends FragmentStateAdapter {
    /**
     * The class tree for the fixed tab, the smali editor for a class tab, the Java viewer for a
     * converted class.
     */
    @Override
    public n_2 createFragment(int position) {
        ListItem item = items.get(position);
        if (item instanceof Action) {
            return new EditorFragment3(((Action) item).link);
        }
        if (item instanceof OpenFileEvent) {
            return new EditorFragment2(((OpenFileEvent) item).pair);
        }
        return new TreeFragment();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        long itemId;
        // An empty list, or a position past the end, gives -1 instead of reading items.
        if (items.isEmpty()) {
            itemId = -1L;
        } else if (position > items.size()) {
            itemId = -1L;
        } else {
            itemId = getItemIdOf(items.get(position));
        }

        return itemId;
    }


    /**
     * Returns true at the first item whose id hash equals itemId. An itemId of 0 matches any item
     * with a null id.
     */
    @Override
    public boolean containsItem(long itemId) {
        Iterator<ListItem> iterator = items.iterator();

        int hash;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            ListItem item = iterator.next();
            String id = item.id;
            if (id != null) {
                hash = id.hashCode();
            } else {
                hash = 0;
            }
        } while(hash != itemId);

        return true;
    }

    public final long getItemIdOf(ListItem listItem) {
        // Rejects a null item with a message decoded from the whole eleven-entry table before
        // reading its id.
        NodeRewriter.checkNotNullMessage(listItem,decodeChar(0,11,290) );

        String id = listItem.id;
        long itemId;
        if (id != null) {
            itemId = (long)id.hashCode();
        } else {
            itemId = 0L;
        }

        return itemId;
    }

    private static String decodeChar( int i, int l, int seed )
    {
        char[] space = new char[l-i ];
        for (int j=0;j<l-i;j++ )
        {
            space[j]=(char)(encodedChars[i+j]^seed);
        }
        return new String(space);
    }

    private static short[] encodedChars=new short[]{  326, 327, 346,
            370, 323, 325, 327, 363, 342, 327, 335};

    public ItemAdapter(q_2 host) {
        super(host);
        items = new ArrayList<ListItem>();
    }

    /**
     * Starts empty and is never replaced; only its contents can change.
     */
    public final List<ListItem> items;
}
