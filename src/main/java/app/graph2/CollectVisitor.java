/*
 * Worklist step that gathers the nodes reached through the target label. Each labeled node is
 * appended to collected, queues its predecessors, and is registered as a child in each
 * predecessor's parents set. Labeled leaf nodes go into matched and unlabeled nodes into
 * unmatched. Labeled non-leaf nodes go into neither.
 */
package app.graph2;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import analysis.PrioritizedItem;
import app.expr3.LeafNode;
import app.functional.BiConsumer;
import app.tree7.GraphNode;
import app.worklist.Sink;

public class CollectVisitor implements BiConsumer {
  public final PrioritizedItem target;
  public final List collected;
  public final Map parents;
  public final Set matched;
  public final Set unmatched;

  @Override
  public void accept(Object o1, Object o2) {
    GraphNode n = (GraphNode)o1;
    Sink wl = (Sink)o2;

    Set out = this.unmatched;
    if (n.labels.contains(this.target)) {
      this.collected.add(n);
      wl.addAll(n.predecessors);
      // Relies on parents returning a set for every predecessor. GraphUtil passes a loading map
      // built with SetFactory.
      for (Iterator<GraphNode> it = n.predecessors.iterator(); it.hasNext();) {
        GraphNode p = it.next();
        ((Set) this.parents.get(p)).add(n);
      }
      if (!(n.content instanceof LeafNode)) return;
      out = this.matched;
    }
    out.add(n);
  }

  public CollectVisitor(PrioritizedItem target2, List collected2, Map parents2, Set subset, Set collector) {
    this.target = target2;
    this.collected = collected2;
    this.parents = parents2;
    this.matched = subset;
    this.unmatched = collector;
  }
}
