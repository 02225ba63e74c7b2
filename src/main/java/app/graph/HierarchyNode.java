/*
 * A hierarchy node whose only operation lists its child nodes in order.
 */
package app.graph;

import java.util.List;

public interface HierarchyNode {
    public List<? extends HierarchyNode> getChildren();
}
