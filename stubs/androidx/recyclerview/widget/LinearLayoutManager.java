// Stand-in for androidx.recyclerview.widget.LinearLayoutManager: the list's linear layout;
// V0() is findFirstVisibleItemPosition.
package androidx.recyclerview.widget;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public final int orientation;
    public final boolean reverseLayout;

    public LinearLayoutManager(int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }

    /**
     * Ignores orientation, measuring only vertical scroll, unlike the library.
     */
    public int V0() {
        return recyclerView == null ? -1 : recyclerView.firstVisiblePosition();
    }
}
