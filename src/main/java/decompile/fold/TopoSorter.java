/*
 * Splits a statement's children into strongly connected groups with an iterative Tarjan walk, then
 * picks the groups that have no way out. The constructor starts a walk from each child not yet
 * numbered. successors keeps only the edge targets that are children of the same owner, and enter
 * numbers a node and pushes it. visit pops a finished group once a node's low link equals its own
 * number. roots lists groups in the order they complete, so a group comes after every group it
 * reaches, and the static sortFrom works on any such list.
 */
package decompile.fold;

import app.codegen.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The strongly connected groups of a statement's children, over their regular and exception
 * edges (kinds 1 and 2), and the groups that no edge leaves: the exits from which a backward
 * walk reaches every child.
 */
public class TopoSorter {
   /**
    * The statement whose children form the graph; edges to nodes outside it are ignored.
    */
   public final Node owner;
   /** The groups, each a list of children. */
   public final List<List<Node>> roots = new ArrayList<>();

   /**
    * Visit number of each node. A node present here has been entered.
    */
   private final Map<Node, Integer> order = new HashMap<>();
   /**
    * Low link of each node: the lowest visit number it reaches through nodes still on the stack.
    */
   private final Map<Node, Integer> lowest = new HashMap<>();
   /**
    * Entered nodes not yet assigned to a group, in visit order; onStack mirrors it for quick
    * lookups.
    */
   private final List<Node> stack = new ArrayList<>();
   private final Set<Node> onStack = new HashSet<>();
   private int counter;

   public TopoSorter(Node owner) {
      this.owner = owner;
      for (Node child : owner.children) {
         if (!this.order.containsKey(child)) {
            this.visit(child);
         }
      }
   }

   private List<Node> successors(Node node) {
      List<Node> result = new ArrayList<>();
      // successors is called again on every step of visit, and cursors index into its result, so
      // getNodes must give the same order each time.
      for (Node next : node.getNodes(3, 1)) {
         if (this.owner.children.contains(next)) {
            result.add(next);
         }
      }
      return result;
   }

   // Tarjan's walk, kept iterative so deep graphs do not exhaust the call stack.
   private void visit(Node start) {
      // path stands in for the call stack of a recursive walk, and cursors holds, for each entry,
      // the index of the next successor to try.
      List<Node> path = new ArrayList<>();
      List<Integer> cursors = new ArrayList<>();
      this.enter(start);
      path.add(start);
      cursors.add(0);
      while (!path.isEmpty()) {
         int top = path.size() - 1;
         Node node = path.get(top);
         List<Node> next = this.successors(node);
         int cursor = cursors.get(top);
         if (cursor < next.size()) {
            cursors.set(top, cursor + 1);
            Node child = next.get(cursor);
            // An unseen successor is entered and walked first, as a recursive call would do.
            if (!this.order.containsKey(child)) {
               this.enter(child);
               path.add(child);
               cursors.add(0);
            } else if (this.onStack.contains(child)) {
               this.lowest.put(node, Math.min(this.lowest.get(node), this.order.get(child)));
            }
            continue;
         }
         // Once all successors have been tried, the node is left and its low link is handed to the
         // node before it on the path, as a returning call would.
         path.remove(top);
         cursors.remove(top);
         if (top > 0) {
            Node parent = path.get(top - 1);
            this.lowest.put(parent, Math.min(this.lowest.get(parent), this.lowest.get(node)));
         }
         // A node whose low link is still its own number was the first entered of its group, and
         // everything pushed after it belongs to that group. With edges a→b, b→a and b→c, c closes
         // first as [c], then a closes as [b, a].
         if (this.lowest.get(node).equals(this.order.get(node))) {
            List<Node> group = new ArrayList<>();
            Node member;
            do {
               member = this.stack.remove(this.stack.size() - 1);
               this.onStack.remove(member);
               group.add(member);
            } while (member != node);
            this.roots.add(group);
         }
      }
   }

   private void enter(Node node) {
      this.order.put(node, this.counter);
      this.lowest.put(node, this.counter);
      this.counter++;
      this.stack.add(node);
      this.onStack.add(node);
   }

   /** One member of each group that no regular or exception edge leaves for another child. */
   public static List<Node> sortFrom(List<List<Node>> groups) {
      // The owner is read from each group's first member. With no owner, every target outside the
      // group counts as leaving.
      List<Node> exits = new ArrayList<>();
      for (List<Node> group : groups) {
         Node owner = group.get(0).owner;
         boolean leaves = false;
         for (Node member : group) {
            for (Node next : member.getNodes(3, 1)) {
               // An edge to another group inside the same owner disqualifies the group. Targets
               // outside the owner do not count.
               if (!group.contains(next) && (owner == null || owner.children.contains(next))) {
                  leaves = true;
               }
            }
         }
         if (!leaves) {
            // The group's first member stands for it. For groups built by visit, that is the
            // member entered last.
            exits.add(group.get(0));
         }
      }
      return exits;
   }
}
