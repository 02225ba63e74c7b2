/*
 * Base RecyclerView holder that binds tree nodes. Its selection hooks do nothing by default, and
 * onSelectionChanged returns false unless a subclass overrides it.
 */
package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tree2.TreeNode;

public abstract class ViewHolderBase<D> extends RecyclerView.ViewHolder {
    public ViewHolderBase(View itemView){
        super(itemView);
    }

    public abstract void bind(TreeNode<D> node);

    public void onSelectionToggled(TreeNode<D> node, boolean selected){}

    public boolean onSelectionChanged(View view, TreeNode<D> node, boolean selected){
        return false;
    }
}
