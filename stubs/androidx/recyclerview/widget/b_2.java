// Stand-in for androidx.recyclerview.widget.AdapterListUpdateCallback under its shrunk name: hands
// a diff's updates to an adapter as its change events.
package androidx.recyclerview.widget;

public final class b_2 implements ListUpdateCallback {
    public final RecyclerView.Adapter adapter;

    public b_2(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onInserted(int position, int count) {
        adapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public void onRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(position, count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        adapter.notifyItemRangeChanged(position, count, payload);
    }
}
