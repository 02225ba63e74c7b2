/*
 * Wraps a node array as a list and names its first three slots, so the array must hold at least
 * three nodes.
 */
package app.graph5;

import java.util.Arrays;
import java.util.List;

/**
 * A control-flow graph: its nodes, the first three being the entry, the regular exit and the
 * exceptional exit.
 */
public final class LabelState {

   public final List<GraphNode> nodes;

   public LabelState(GraphNode[] nodes) {
      // Arrays.asList gives a fixed-size list backed by the array, so later writes to the array
      // show through.
      this.nodes = Arrays.asList(nodes);
   }

   public GraphNode getEntryPoint() {
      return this.nodes.get(0);
   }

   public GraphNode getRegularExit() {
      return this.nodes.get(1);
   }

   public GraphNode getExceptionalExit() {
      return this.nodes.get(2);
   }
}
