/*
 * Row click handler that expands or collapses the node through the adapter's toggle and then
 * reports the node's expanded flag to its view holder. Reading expanded after toggle gives the
 * holder the new state.
 */
package app.tree2;

import android.view.View;

import app.recycler.ViewHolderBase;

public final class ExpandClickListener implements View.OnClickListener {
    // Lambda variant index; both variants behave the same
    public final int variant;
    public final TreeAdapter adapter;
    public final TreeNode node;
    public final ViewHolderBase holder;

    /**
     * variant only selects a switch branch; the adapter creates these with 1.
     */
    public ExpandClickListener (TreeAdapter adapter, TreeNode node, ViewHolderBase holder, int variant) {
        this.variant = variant;
        this.adapter = adapter;
        this.node = node;
        this.holder = holder;
    }

    @Override
    public final void onClick(View it) {
        switch (this.variant) {
            case 0:
                this.adapter.toggle(this.node);
                this.holder.onSelectionToggled(this.node, this.node.expanded);
                return;
            default:
                this.adapter.toggle(this.node);
                this.holder.onSelectionToggled(this.node, this.node.expanded);
                return;
        }
    }
}
