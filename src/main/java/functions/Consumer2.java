/*
 * Marks a node collapsed and then passes itself to forEach over the node's children, so recursion
 * collapses the whole subtree.
 */
package functions;

import app.tree2.TreeAdapter;
import app.tree2.TreeNode;

import java.util.function.Consumer;

/**
 * Collapses a node of a collapsed branch and everything below it, so that the branch opens
 * collapsed next time.
 */
public final class Consumer2 implements Consumer<Object> {
    public final TreeAdapter adapter;

    public Consumer2(TreeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void accept(Object item) {
        TreeNode<?> node = (TreeNode<?>) item;
        node.expanded = false;
        // The recursion goes as deep as the subtree, and a node with no children ends it.
        node.getChildren().forEach(this);
    }
}
