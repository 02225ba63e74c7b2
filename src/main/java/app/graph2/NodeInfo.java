/*
 * Holds a node with its ready flag, a parent node and its children. The constructor copies the
 * list into an insertion-ordered set, so duplicates collapse and later list changes are not seen.
 */
package app.graph2;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.tree7.GraphNode;

public class NodeInfo {
  public final GraphNode node;

  public final boolean ready;

  public final GraphNode parent;

  public final Set<GraphNode> children;

  public NodeInfo(GraphNode graph, boolean ready2, GraphNode extract, List<GraphNode> list) {
    this.node = graph;
    this.ready = ready2;
    this.parent = extract;
    this.children = new LinkedHashSet<GraphNode>(list);
  }
}
