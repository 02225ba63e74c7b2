/*
 * Worklist step for nodes that carry the target label: it strips every label in items from each
 * such node and queues that node's predecessors. A node without the target is left as it is, and
 * the walk stops there.
 */
package app.graph2;

import java.util.Set;

import analysis.PrioritizedItem;
import app.functional.BiConsumer;
import app.tree7.GraphNode;
import app.worklist.Sink;

public class ClearDependency implements BiConsumer {
  public final PrioritizedItem target;
  public final Set items;
  
  @Override
  public void accept(Object o1, Object o2) {
    GraphNode u = (GraphNode)o1;
    Sink worklist = (Sink)o2;
    if (u.labels.contains(this.target)) {
      u.labels.removeAll(this.items);
      worklist.addAll(u.predecessors);
    } 
  }

  public ClearDependency(PrioritizedItem target, Set items) {
    this.target = target;
    this.items = items;
  }
}
