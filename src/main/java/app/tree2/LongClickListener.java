/*
 * Row long-click handler that passes the view, the node and the node's current expanded flag to
 * the holder's onSelectionChanged.
 */
package app.tree2;

import android.view.View;

import app.recycler.ViewHolderBase;

public final class LongClickListener implements View.OnLongClickListener {
    // Lambda variant index; both variants behave the same
    public final int variant;
    public final ViewHolderBase holder;
    public final TreeNode node;


    public LongClickListener(ViewHolderBase holder, TreeNode node, int variant) {
        this.variant = variant;
        this.holder = holder;
        this.node = node;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.variant) {
            case 0:
                // The returned value goes back to Android as the long-click consumed flag.
                return this.holder.onSelectionChanged(view, this.node, this.node.expanded);
            default:
                return this.holder.onSelectionChanged(view, this.node, this.node.expanded);
        }
    }
}
