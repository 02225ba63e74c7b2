// Stand-in for androidx.viewpager2.adapter.FragmentStateAdapter: a pager adapter whose pages are
// fragments made by createFragment, kept by item id, hosted by the activity (q_2); only the shown
// page's fragment is resumed and shows its menu.
package androidx.viewpager2.adapter;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.n_2;
import androidx.fragment.app.q_2;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FragmentStateAdapter extends RecyclerView.Adapter<FragmentStateAdapter.FragmentViewHolder> {

    public static final class FragmentViewHolder extends RecyclerView.ViewHolder {
        FragmentViewHolder(FrameLayout container) {
            super(container);
        }
    }

    private final q_2 host;
    private final Map<Long, n_2> fragments = new LinkedHashMap<>();
    private final List<Long> boundIds = new ArrayList<>();

    public FragmentStateAdapter(q_2 host) {
        this.host = host;
    }

    public abstract n_2 createFragment(int position);

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean containsItem(long itemId) {
        return itemId >= 0 && itemId < getItemCount();
    }

    @Override
    public final FragmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        // The library's container also turns off view-state saving and sets match-parent layout
        // params.
        container.setId(android.view.View.generateViewId());
        return new FragmentViewHolder(container);
    }

    @Override
    public final void onBindViewHolder(FragmentViewHolder holder, int position) {
        long id = getItemId(position);
        while (boundIds.size() <= position) boundIds.add(RecyclerView.NO_ID);
        boundIds.set(position, id);
        FrameLayout container = (FrameLayout) holder.itemView;
        n_2 fragment = fragments.get(id);
        if (fragment == null) {
            fragment = createFragment(position);
            fragments.put(id, fragment);
            host.addFragment(fragment, container);
        } else if (fragment.L != null) {
            if (fragment.L.getParent() instanceof ViewGroup) ((ViewGroup) fragment.L.getParent()).removeView(fragment.L);
            container.addView(fragment.L);
        }
    }

    /** Drops the fragments whose items are gone. */
    public final void removeGoneFragments() {
        for (Long id : new ArrayList<>(fragments.keySet())) {
            // Fragments of items still present are never removed; the library removes off-screen
            // ones when recycled and keeps their saved state.
            if (!containsItem(id)) host.removeFragment(fragments.remove(id));
        }
    }

    /** Resumes the fragment of the shown page; the others are only started. */
    public final void updatePrimary(int current, int count) {
        n_2 primary = null;
        for (int position = 0; position < count && position < boundIds.size(); position++) {
            n_2 fragment = fragments.get(boundIds.get(position));
            if (fragment == null) continue;
            if (position == current) primary = fragment;
            else host.setPrimary(fragment, false);
        }
        if (primary != null) host.setPrimary(primary, true);
        host.invalidateOptionsMenu();
    }
}
