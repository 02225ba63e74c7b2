// Stand-in for androidx.recyclerview.widget.RecyclerView: a vertical, scrolling list that shows a
// row per adapter item (made by the adapter's view holders) and follows the adapter's change
// events. No recycling: every row has its holder.
// Shrunk names kept: n_2 LayoutParams, o_2 OnChildAttachStateChangeListener (a attached, b detached).
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {
    public static final long NO_ID = -1L;

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getLayoutPosition() {
            return position;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    /** Listens to an adapter's change events. */
    public abstract static class AdapterDataObserver {
        public void onChanged() {}

        /**
         * Each range event falls back to onChanged in this stub; in the library these defaults do
         * nothing, the payload form only forwarding to the payload-free one.
         */
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onChanged();
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeMoved(int fromPosition, int toPosition) {
            onChanged();
        }
    }

    /** The adapter's observers: b() changed, e inserted, f removed, d range changed, c moved. */
    public static class AdapterDataObservable {
        private final List<AdapterDataObserver> observers = new ArrayList<>();

        public void register(AdapterDataObserver observer) {
            // A repeated observer is ignored here; the library throws IllegalStateException.
            if (!observers.contains(observer)) observers.add(observer);
        }

        public void unregister(AdapterDataObserver observer) {
            // Removing an unregistered observer does nothing here; the library throws
            // IllegalStateException.
            observers.remove(observer);
        }

        public void b() {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onChanged();
        }

        public void c(int from, int to) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeMoved(from, to);
        }

        public void d(int start, int count, Object payload) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeChanged(start, count, payload);
        }

        public void e(int start, int count) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeInserted(start, count);
        }

        public void f(int start, int count) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeRemoved(start, count);
        }
    }

    /** The adapter; its observable is the field a (mObservable). */
    public abstract static class Adapter<VH extends ViewHolder> {
        public final AdapterDataObservable a = new AdapterDataObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return -1L;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.itemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            holder.position = position;
            onBindViewHolder(holder, position);
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            a.register(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            a.unregister(observer);
        }

        public final void notifyDataSetChanged() {
            a.b();
        }

        public final void notifyItemRangeInserted(int start, int count) {
            a.e(start, count);
        }

        public final void notifyItemRangeRemoved(int start, int count) {
            a.f(start, count);
        }

        public final void notifyItemRangeChanged(int start, int count, Object payload) {
            a.d(start, count, payload);
        }

        public final void notifyItemMoved(int from, int to) {
            a.c(from, to);
        }
    }

    /** Sees the list's touches before its rows do; intercepting takes the rest of the gesture. */
    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event);

        void onTouchEvent(RecyclerView recyclerView, MotionEvent event);

        /**
         * Never called here: the library forwards requestDisallowInterceptTouchEvent to every
         * listener, and this stub does not override that method.
         */
        void onRequestDisallowInterceptTouchEvent(boolean disallow);
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
    }

    public static class n_2 extends ViewGroup.MarginLayoutParams {
        public n_2(int width, int height) {
            super(width, height);
        }
    }

    public interface o_2 {
        void a(View view);

        void b(View view);
    }

    private final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final b0_2 itemAnimator = new b0_2();
    private Adapter adapter;
    private LayoutManager layoutManager;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onItemRangeInserted(int start, int count) {
            for (int i = 0; i < count; i++) {
                // Rows are made and added at once; the library waits for its next layout pass and
                // may animate them.
                ViewHolder holder = make(start + i);
                holders.add(start + i, holder);
                rows.addView(holder.itemView, start + i);
            }
            renumber();
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            for (int i = 0; i < count && start < holders.size(); i++) {
                holders.remove(start);
                rows.removeViewAt(start);
            }
            renumber();
        }

        @Override
        public void onItemRangeChanged(int start, int count, Object payload) {
            for (int i = start; i < start + count && i < holders.size(); i++) {
                // The payload is dropped and the row is rebound at once; the library hands
                // payloads to the list form of onBindViewHolder.
                adapter.bindViewHolder(holders.get(i), i);
            }
        }

        @Override
        public void onItemRangeMoved(int from, int to) {
            ViewHolder holder = holders.remove(from);
            rows.removeViewAt(from);
            holders.add(to, holder);
            rows.addView(holder.itemView, to);
            renumber();
        }
    };

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public RecyclerView(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unchecked")
    private ViewHolder make(int position) {
        ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private void renumber() {
        for (int i = 0; i < holders.size(); i++) holders.get(i).position = i;
    }

    private void rebuild() {
        rows.removeAllViews();
        holders.clear();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = make(i);
            holders.add(holder);
            rows.addView(holder.itemView);
        }
    }

    private final List<OnItemTouchListener> touchListeners = new ArrayList<>();
    private OnItemTouchListener touchOwner;

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    public void removeOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.remove(listener);
        if (touchOwner == listener) touchOwner = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) touchOwner = null;
        for (OnItemTouchListener listener : new ArrayList<>(touchListeners)) {
            if (listener.onInterceptTouchEvent(this, event)) {
                touchOwner = listener;
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchOwner != null) {
            touchOwner.onTouchEvent(this, event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) touchOwner = null;
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public int computeVerticalScrollRange() {
        return rows.getHeight();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    public int computeVerticalScrollExtent() {
        return getHeight();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.unregisterAdapterDataObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
        // Rows are built even with no layout manager set; the library lays out nothing until one
        // is set.
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // There is no check that the manager already serves another list, and the old manager
        // keeps its link; the library throws IllegalArgumentException for a shared manager.
        if (layoutManager != null) layoutManager.recyclerView = this;
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public b0_2 getItemAnimator() {
        return itemAnimator;
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        // Every row has a holder here, so any position in range gives one; the library gives null
        // for rows not laid out.
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    /** Position of the first row whose bottom is below the top of the visible area, or -1. */
    int firstVisiblePosition() {
        int top = getScrollY();
        for (int i = 0; i < holders.size(); i++) {
            if (holders.get(i).itemView.getBottom() > top) return i;
        }
        return -1;
    }
}
