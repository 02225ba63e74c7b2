/*
 * Holds the tree root, context and selection factory needed to build a tree view, with mutable
 * slots for a RecyclerView, LinearLayoutManager and TreeAdapter that the constructor leaves null.
 */
package app.tree2;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.SelectionFactory;

public class TreeConfig<D> {

    public RecyclerView recyclerView;
    public final TreeNode<D> root;
    public final SelectionFactory<D> factory;
    public final Context context;
    public LinearLayoutManager layoutManager;
    public TreeAdapter<D> adapter;


    public TreeConfig(TreeNode<D> root, Context context, SelectionFactory<D> factory) {
        this.root = root;
        this.context = context;
        this.factory = factory;
    }


}
