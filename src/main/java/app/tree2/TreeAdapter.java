/*
 * RecyclerView adapter that shows a tree as a flat list of its visible nodes. rebuild walks the
 * root's children depth-first, adding each node and, only when it is expanded, its children, so
 * the root itself is never a row. toggle keeps that list in step with expand and collapse by
 * inserting or removing a node's descendants right after it. Binding attaches expand, long-click
 * and, for SingleSelectionHolder rows, checkbox listeners that call back into toggle and
 * visibleNodes. View types are node depths, which the SelectionFactory maps to layouts and
 * holders.
 */
package app.tree2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.recycler.SelectionFactory;
import app.recycler.SingleSelectionHolder;
import app.recycler.ViewHolderBase;

import functions.Consumer2;

import app.util3.ByteReader;

public class TreeAdapter<D> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static short[] encodedChars = {4630, 4650, 4647, 4706, 4645, 4647, 4662, 4609, 4650, 4647, 4641, 4649, 4643, 4640,
            4654, 4647, 4628, 4651, 4647, 4661, 4619, 4646, 4714, 4715, 4706, 4655, 4663, 4657, 4662, 4706, 4656, 4647,
            4662, 4663, 4656, 4652, 4706, 4643, 4706, 4609, 4650, 4647, 4641, 4649, 4608, 4653, 4666, 4709, 4657, 4706,
            4651, 4646};
    public final Context context;
    public final TreeNode<D> root;
    /**
     * Rows in display order: RecyclerView position n is visibleNodes.get(n), so every insert or
     * removal here must match what the adapter is told.
     */
    public final List<TreeNode<D>> visibleNodes;
    public final SelectionFactory<D> factory;

    // Flatten the visible tree into a list for RecyclerView
    public final void collectVisible(List<TreeNode<D>> list, TreeNode<D> node) {
        list.add(node);
        if (!node.hasChildren()) { return; }
        if (node.expanded) {
            for (TreeNode<D> child : node.getChildren()) {
                this.collectVisible(list, child);
            }
        }
    }

    /**
     * Flips expanded and then updates visibleNodes; the flag changes even when the node is not in
     * visibleNodes, but rows are inserted or removed only when it is.
     */
    public void toggle(TreeNode<D> node) {
        node.expanded = !node.expanded;
        if (node.expanded) {
            List<TreeNode<D>> descendants = ByteReader.visibleDescendants(node, false);
            int parentIndex = visibleNodes.indexOf(node);

            if (parentIndex >= 0 && parentIndex <= visibleNodes.size() - 1) {
                // Descendants go directly after the parent: a parent at index 4 with three new
                // rows puts them at 5, 6 and 7.
                visibleNodes.addAll(parentIndex + 1, descendants);
                this.a.e(parentIndex + 1, descendants.size());
            }
            // A single inner child is expanded along with its parent
            if (!node.isLeaf() && node.getChildren().size() == 1) {
                TreeNode<D> childNode = node.getChildren().get(0);
                if (!childNode.isLeaf() && !childNode.expanded)
                    toggle(childNode);
            }


        } else {
            // All descendants are collected, not only visible ones, so removeAll clears every row
            // below the node however deep it was open.
            List<TreeNode<D>> descendants = ByteReader.allDescendants(node, false);
            node.expanded = false;
            int parentIndex = visibleNodes.indexOf(node);
            if (parentIndex >= 0 && parentIndex <= visibleNodes.size() - 1) {
                // TreeNode does not override equals, so removeAll matches nodes by identity.
                visibleNodes.removeAll(descendants);
                this.a.f(parentIndex + 1, descendants.size());
            }

            if (!node.isLeaf()) {
                node.getChildren().forEach(new Consumer2(this));
            }



        }
    }

    @Override
    public int getItemCount() { return visibleNodes == null ? 0 : visibleNodes.size(); }

    @Override
    public int getItemViewType(int position) {
        TreeNode item = this.visibleNodes.get(position);
        Objects.requireNonNull(this.factory);
        // Depth is the view type, so nodes at the same depth share a layout and holder type from
        // the factory.
        return item.depth;
    }

    public TreeAdapter(Context context, TreeNode<D> root, SelectionFactory<D> factory) {
        super();
        this.context = context;
        this.root = root;
        this.factory = factory;
        this.visibleNodes =  new ArrayList<>();
        // rebuild runs in the constructor, so visibleNodes is filled before the RecyclerView first
        // asks for a count.
        this.rebuild();
    }

    private static String decodeChars(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            int val = encodedChars[start + i] ^ key;
            result[i] = (char) val;
        }
        return new String(result);
    }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The factory turns the depth-based view type into a layout, inflated without
            // attaching to parent as RecyclerView requires.
            View itemView = LayoutInflater.from(this.context).inflate(factory.getItemType(viewType), parent, false);
            ViewHolderBase<D> holder = factory.createHolder(itemView, viewType);

            Objects.requireNonNull(holder);
            return holder;
        }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderBase itemHolder = (ViewHolderBase) holder;
        final TreeNode item = this.visibleNodes.get(position);
        View itemView = itemHolder.itemView;
        Objects.requireNonNull(item);
        // Listeners are set on every bind because holders are recycled for other nodes; each new
        // listener captures the node at this position.
        itemView.setOnClickListener((new ExpandClickListener(this, item, itemHolder, 1)));
        itemView.setOnLongClickListener(new LongClickListener(itemHolder, item, 1));


        if (itemHolder instanceof SingleSelectionHolder) {
            SingleSelectionHolder selection = (SingleSelectionHolder) itemHolder;

            View view = itemView.findViewById(selection.getSelectionId());
            // The view under the selection id must implement Checkable, otherwise binding fails
            // with a ClassCastException.
            if ((!(view instanceof Checkable))) {
                throw new ClassCastException(decodeChars(0, 52, 4674));
            }

            Checkable checkable = (Checkable)view;

            // The checked state lives in the node, and the recycled control is reset from it on
            // every bind.
            boolean checked = item.checked;
            checkable.setChecked(checked);

            view.setOnClickListener(new CheckClickListener(this, checkable, item, selection));
        }


        itemHolder.bind(item);
        return;

    }
    public final void rebuild() {
        // Clearing first makes rebuild a full reset where each node's expanded flag decides what
        // reappears; it sends no change notification itself.
        this.visibleNodes.clear();

        for (TreeNode<D> element : this.root.getChildren()) {
            collectVisible(this.visibleNodes, element);
        }

    }

}
