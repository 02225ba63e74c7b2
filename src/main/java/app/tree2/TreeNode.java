/*
 * Generic tree node holding a data value, a parent link, a depth and the expanded and checked
 * flags that the adapter reads and writes.
 */
package app.tree2;

import java.util.ArrayList;
import java.util.List;

public class TreeNode<D> {
    public D data;
    public List<TreeNode<D>> children;   // children are TreeNode

    /**
     * A null list keeps the current children; otherwise the list is copied, null entries are
     * skipped and each child's parent is set to this node.
     */
    public void setChildren(List<TreeNode<D>> childData) {
        if (childData == null) return;
        this.children = new ArrayList<>();
        for (TreeNode<D> childWrapper : childData) {
            if (childWrapper == null) continue;
            this.children.add(childWrapper);
            getChildren().size();
            childWrapper.parent = this;
        }
    }
    public TreeNode(D data) {
        this.data = data;
        this.children = new ArrayList<>();
    }
    public TreeNode<D> parent;
    public List<TreeNode<D>> getChildren(){
        // When children is null a new empty list is returned, so adding to that result does not
        // change the node.
        return children == null ? new ArrayList<TreeNode<D>>() : children;
    }

    public boolean hasChildren() {
        return children.size() > 0;
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }
    /**
     * depth is never set here; the adapter uses it as the view type.
     */
    public int depth;
    public boolean expanded;
    public boolean checked;
}
