/*
 * Exposes a set of hierarchy nodes together with a separate list of leaves.
 */
package app.graph;

import java.util.List;
import java.util.Set;

public interface Hierarchy {
    public Set<? extends HierarchyNode> getNodes();
    public List<? extends HierarchyNode> getLeaves();
}
