/*
 * Worklist step that spreads the target label across the graph. A node gains the label only when
 * every one of its predecessors already has it. Any node that has the label, or has just gained
 * it, queues its predecessors into the sink. A node that cannot take the label yet is recorded in
 * the shared deferred set.
 */
package app.graph2;

import java.util.Iterator;
import java.util.Set;

import analysis.PrioritizedItem;
import app.functional.BiConsumer;
import app.tree7.GraphNode;
import app.worklist.Sink;
import resolver.AcceptAllFilter;

public class AddIfReady implements BiConsumer {
  public final PrioritizedItem target;
  public final Set deferred;
  
  // Adds the target label once every predecessor carries it; otherwise defers the node.
  @Override
  public void accept(Object o1, Object o2) {
    GraphNode graph = (GraphNode)o1;
    Sink sink = (Sink)o2;
    
    if (!graph.labels.contains(this.target)) {
      // A node with no predecessors, or whose content is compatible with the accept-all filter,
      // never gains the label here and goes straight to deferred.
      if (!graph.predecessors.isEmpty() && 
        !graph.content.isCompatible(AcceptAllFilter.ACCEPT_ALL)) {
        boolean allMarked = true;
        for (Iterator<GraphNode> it = graph.predecessors.iterator(); it.hasNext(); ) {
          GraphNode pred = it.next();
          if (!pred.labels.contains(this.target)) {
            allMarked = false;
            break;
          } 
        } 
        // A single unlabeled predecessor stops the scan early. The node is then deferred rather
        // than labeled.
        if (allMarked) {
          graph.labels.add(this.target);
          sink.addAll(graph.predecessors);
          return;
        } 
      } 
      
      this.deferred.add(graph);
    } else {
      sink.addAll(graph.predecessors);
    } 
  }

  public AddIfReady(PrioritizedItem target, Set deferred) {
    this.target = target;
    this.deferred = deferred;
  }
}
