/*
 * computeDominators needs the positions set by computeOrder, so computeOrder must run first and
 * again after edges change; both write their results into fields of the shared GraphNode objects
 * rather than returning them.
 */
package app.graph5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dominance over a control-flow graph whose first node is the entry and second the regular exit.
 * A node's outgoing edges are kept in its inEdges list and its incoming ones in outEdges (the
 * builders register them so). computeOrder numbers the nodes reachable from the entry in reverse
 * post-order; computeDominators then sets each node's immediate dominator (next), its children in
 * the dominator tree (successors) and its dominance frontier (predecessors).
 */
public final class DominatorTree {

   public final GraphNode[] nodes;
   public final List<GraphNode> order = new ArrayList<>();
   /**
    * Each ordered node's index in order; intersect compares these, so only nodes reached by
    * computeOrder have one.
    */
   private final Map<GraphNode, Integer> position = new HashMap<>();

   public DominatorTree(GraphNode[] nodes) {
      this.nodes = nodes;
   }

   public GraphNode getRoot() {
      return this.nodes[0];
   }

   public GraphNode getExit() {
      return this.nodes[1];
   }

   /**
    * Targets of the edges in inEdges, in list order; that order decides the depth-first visiting
    * order and so the numbering.
    */
   private static List<GraphNode> successorsOf(GraphNode node) {
      List<GraphNode> result = new ArrayList<>();
      for (Edge edge : node.inEdges) {
         result.add(edge.target);
      }
      return result;
   }

   private static List<GraphNode> predecessorsOf(GraphNode node) {
      List<GraphNode> result = new ArrayList<>();
      for (Edge edge : node.outEdges) {
         result.add(edge.source);
      }
      return result;
   }

   public void computeOrder() {
      this.order.clear();
      this.position.clear();
      for (GraphNode node : this.nodes) {
         node.visited = false;
      }
      List<GraphNode> postOrder = new ArrayList<>();
      visit(getRoot(), postOrder);
      // Reversing post-order puts the entry at position 0 and, apart from back edges, each node
      // after its predecessors; nodes not reached from the entry get no position.
      for (int i = postOrder.size() - 1; i >= 0; i--) {
         this.position.put(postOrder.get(i), this.order.size());
         this.order.add(postOrder.get(i));
      }
   }

   private void visit(GraphNode node, List<GraphNode> postOrder) {
      // an explicit stack: method bodies can nest deeply
      List<GraphNode> stack = new ArrayList<>();
      // next holds, per stack frame, the index of the successor to try next, standing in for the
      // loop position a recursive call would keep.
      List<Integer> next = new ArrayList<>();
      // Nodes are marked when pushed rather than when finished, so no node is pushed twice.
      node.visited = true;
      stack.add(node);
      next.add(0);
      while (!stack.isEmpty()) {
         int top = stack.size() - 1;
         GraphNode current = stack.get(top);
         List<GraphNode> successors = successorsOf(current);
         int i = next.get(top);
         if (i < successors.size()) {
            next.set(top, i + 1);
            GraphNode successor = successors.get(i);
            if (!successor.visited) {
               successor.visited = true;
               stack.add(successor);
               next.add(0);
            }
         } else {
            // A node is emitted only after all its successors have been tried, which gives
            // post-order.
            postOrder.add(current);
            stack.remove(top);
            next.remove(top);
         }
      }
   }

   /** The iterative algorithm of Cooper, Harvey and Kennedy, over the reverse post-order. */
   public void computeDominators() {
      GraphNode root = getRoot();
      Map<GraphNode, GraphNode> idom = new HashMap<>();
      // The root is its own dominator in this map so that intersect can stop at it; its next is
      // set to null further down.
      idom.put(root, root);
      boolean changed = true;
      while (changed) {
         changed = false;
         for (GraphNode node : this.order) {
            if (node == root) {
               continue;
            }
            GraphNode newIdom = null;
            for (GraphNode predecessor : predecessorsOf(node)) {
               // Predecessors without a dominator yet, because they are not processed or not
               // reachable from the entry, are ignored in this pass.
               if (idom.containsKey(predecessor)) {
                  newIdom = newIdom == null ? predecessor : intersect(idom, predecessor, newIdom);
               }
            }
            // The outer loop repeats until a full pass changes no dominator.
            if (newIdom != null && idom.get(node) != newIdom) {
               idom.put(node, newIdom);
               changed = true;
            }
         }
      }
      // The tree and frontier lists are cleared first because the same lists are filled again
      // below.
      for (GraphNode node : this.order) {
         node.successors.clear();
         node.predecessors.clear();
      }
      for (GraphNode node : this.order) {
         GraphNode dominator = idom.get(node);
         node.next = node == root ? null : dominator;
         if (node != root && dominator != null) {
            dominator.successors.add(node);
         }
      }
      // dominance frontiers
      for (GraphNode node : this.order) {
         List<GraphNode> predecessors = predecessorsOf(node);
         // Only a node with two or more predecessors can be in another node's frontier.
         if (predecessors.size() < 2) {
            continue;
         }
         for (GraphNode predecessor : predecessors) {
            if (!idom.containsKey(predecessor)) {
               continue;
            }
            GraphNode runner = predecessor;
            // Climbs from each predecessor to the node's immediate dominator, adding the node to
            // the frontier of every node passed; the root check ends the climb, since the root
            // maps to itself. Example: join J with idom D and predecessor P whose idom is D adds J
            // to P's frontier only.
            while (runner != null && runner != idom.get(node)) {
               runner.predecessors.add(node);
               runner = runner == root ? null : idom.get(runner);
            }
         }
      }
   }

   private GraphNode intersect(Map<GraphNode, GraphNode> idom, GraphNode first, GraphNode second) {
      GraphNode a = first;
      GraphNode b = second;
      while (a != b) {
         // The node with the larger position lies later in the order, so it climbs to its
         // dominator until both meet at a common dominator.
         while (this.position.get(a) > this.position.get(b)) {
            a = idom.get(a);
         }
         while (this.position.get(b) > this.position.get(a)) {
            b = idom.get(b);
         }
      }
      return a;
   }
}
