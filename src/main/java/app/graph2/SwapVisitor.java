/*
 * Worklist step that removes the key label from each node it reaches. It continues only from nodes
 * that had the label, queueing their predecessors and their next node. When first and second are
 * the same kind, the node also gains the replacement label. If node is also among its
 * predecessors, that edge moves to the first entry of nodes, with successor links updated on both
 * ends.
 */
package app.graph2;

import java.util.List;
import java.util.Set;

import analysis.PrioritizedItem;
import app.functional.BiConsumer;
import app.tree7.GraphNode;
import app.worklist.Sink;

public class SwapVisitor implements BiConsumer {
  public final PrioritizedItem key;
  public final ExtractionTarget.Kind first;
  public final ExtractionTarget.Kind second;
  public final PrioritizedItem replacement;
  public final GraphNode node;
  public final List nodes;
  
  @Override
  public void accept(Object o1, Object o2) {
    GraphNode graph = (GraphNode)o1;
    Sink wl = (Sink)o2;
    Set<PrioritizedItem> labels = graph.labels;
    if (labels.remove(this.key)) {
      if (this.first == this.second) {
        labels.add(this.replacement);
        if (graph.predecessors.contains(this.node)) {
          // The swap, the new successor link and the removal from node must happen together, or
          // the predecessor and successor lists stop agreeing.
          graph.swapPredecessor(this.node, (GraphNode)this.nodes.get(0));
          ((GraphNode)this.nodes.get(0)).addSuccessor(graph);
          this.node.removeSuccessor(graph);
        } 
      } 
      
      wl.addAll(graph.predecessors);
      wl.add(graph.next);
    } 
  }

  public SwapVisitor(PrioritizedItem item, ExtractionTarget.Kind b1, ExtractionTarget.Kind b2, PrioritizedItem item2, GraphNode node1, List nodes4) {
    this.key = item;
    this.first = b1;
    this.second = b2;
    this.replacement = item2;
    this.node = node1;
    this.nodes = nodes4;
  }
}
