/*
 * Click handler for a row's checkable control that copies the control's checked state into its
 * tree node, spreads it to related nodes, and refreshes affected rows. ByteReader.propagateUp and
 * propagateDown return lists of ancestors and descendants; each one found in the adapter's
 * visibleNodes is redrawn through notifyItemRangeChanged with a count of one. Nodes outside
 * visibleNodes get no refresh.
 */
package app.tree2;

import android.view.View;
import android.widget.Checkable;

import java.util.List;
import java.util.Objects;

import app.recycler.SingleSelectionHolder;

import app.util3.ByteReader;

public final class CheckClickListener implements View.OnClickListener {

    public final TreeAdapter adapter;
    public final Checkable checkable;
    public final TreeNode node;
    public final SingleSelectionHolder holder;


    public CheckClickListener(TreeAdapter adapter, Checkable checkable, TreeNode node, SingleSelectionHolder holder) {
        this.adapter = adapter;
        this.checkable = checkable;
        this.node = node;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        TreeAdapter adapter = this.adapter;
        Checkable checkable = this.checkable;
        final TreeNode item = this.node;
        SingleSelectionHolder holder = this.holder;
        Objects.requireNonNull(adapter);
        boolean checked = checkable.isChecked();

        item.checked = checked;

        List<TreeNode> ancestors = ByteReader.propagateUp(item, checked);
        // indexOf scans visibleNodes linearly, and it is repeated for every returned node, so cost
        // grows with both the row count and the list sizes.
        int changedIndex = adapter.visibleNodes.indexOf(item);
        // When an ancestor changed, the clicked row and each returned ancestor's row are refreshed
        // one by one. Rows not in visibleNodes are skipped.
        if (changedIndex != -1 && ancestors.size() > 0) {
            adapter.notifyItemRangeChanged(changedIndex, 1, null);
        }
        for (TreeNode ancestor : ancestors) {
            int ancestorIndex = adapter.visibleNodes.indexOf(ancestor);
            if (ancestorIndex != -1) {
                adapter.notifyItemRangeChanged(ancestorIndex, 1, null);
            }
        }

        // Descendants are handled after ancestors; if propagateDown returns three nodes and two of
        // them are in visibleNodes, exactly two rows are refreshed.
        List<TreeNode> descendants = ByteReader.propagateDown(item, checked);
        if (descendants.size() > 0) {
            for (TreeNode descendant : descendants) {
                int index = adapter.visibleNodes.indexOf(descendant);
                if (index != -1) {
                    adapter.notifyItemRangeChanged(index, 1, null);
                }
            }
        }

        Objects.requireNonNull(holder);
    }
}
