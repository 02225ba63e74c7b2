// Stand-in for androidx.viewpager2.widget.ViewPager2: shows one page of its adapter at a time
// (each page is the item view of the adapter's view holder), follows the adapter's changes and
// tells its page callbacks; e_2 is OnPageChangeCallback (a state changed, b scrolled, c selected).
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPager2 extends FrameLayout {

    public abstract static class e_2 {
        public void a(int state) {}

        public void b(int position, float positionOffset, int positionOffsetPixels) {}

        public void c(int position) {}
    }

    private RecyclerView.Adapter adapter;
    private final List<RecyclerView.ViewHolder> pages = new ArrayList<>();
    private final List<Long> pageIds = new ArrayList<>();
    private final List<e_2> callbacks = new ArrayList<>();
    private int currentItem;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public ViewPager2(Context context) {
        super(context);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) this.adapter.unregisterAdapterDataObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
        currentItem = 0;
        populate();
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void registerOnPageChangeCallback(e_2 callback) {
        callbacks.add(callback);
    }

    public void unregisterOnPageChangeCallback(e_2 callback) {
        callbacks.remove(callback);
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * smoothScroll is ignored and the page switches at once; callback a is never called, while the
     * library reports scroll states.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getItemCount() == 0) return;
        item = Math.max(0, Math.min(item, adapter.getItemCount() - 1));
        if (item == currentItem) return;
        currentItem = item;
        showCurrent();
        for (e_2 callback : new ArrayList<>(callbacks)) {
            callback.b(item, 0f, 0);
            callback.c(item);
        }
    }

    /**
     * Rebuilds the pages after a change of the adapter. The page shown stays shown when its item is
     * still there; otherwise the same index, within the new count, is shown.
     */
    @SuppressWarnings("unchecked")
    private void populate() {
        long shownId = currentItem < pageIds.size() ? pageIds.get(currentItem) : RecyclerView.NO_ID;
        removeAllViews();
        pages.clear();
        pageIds.clear();
        int count = adapter == null ? 0 : adapter.getItemCount();
        int next = Math.max(0, Math.min(currentItem, count - 1));
        for (int position = 0; position < count; position++) {
            // Every page is made and bound at once and all are kept; the library creates pages
            // only near the current one.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(this, adapter.getItemViewType(position));
            addView(holder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            adapter.bindViewHolder(holder, position);
            pages.add(holder);
            long id = adapter.getItemId(position);
            pageIds.add(id);
            if (shownId != RecyclerView.NO_ID && id == shownId) next = position;
        }
        if (adapter instanceof FragmentStateAdapter) ((FragmentStateAdapter) adapter).removeGoneFragments();
        boolean changed = next != currentItem;
        currentItem = count == 0 ? 0 : next;
        showCurrent();
        if (changed) {
            for (e_2 callback : new ArrayList<>(callbacks)) callback.c(currentItem);
        }
    }

    private void showCurrent() {
        for (int position = 0; position < pages.size(); position++) {
            pages.get(position).itemView.setVisibility(position == currentItem ? View.VISIBLE : View.GONE);
        }
        if (adapter instanceof FragmentStateAdapter) {
            ((FragmentStateAdapter) adapter).updatePrimary(currentItem, pages.size());
        }
    }
}
