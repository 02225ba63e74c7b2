/*
 * Fills an identity-keyed child-to-parent map by recursive descent from a root.
 */
package app.node;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The parent of each node of a bytecode tree, taken once from the tree as it stands; the root's
 * parent is Node.ROOT. NodeIterable walks a node's ancestors through it.
 */
public final class NodeUpdater {

   /**
    * Identity keys give distinct but equal nodes their own entries; a node reached twice keeps its
    * first parent, and later changes to the tree are not reflected.
    */
   public final Map<Node, Node> parentMap = new IdentityHashMap<>();

   public NodeUpdater(Node root) {
      parentMap.put(root, Node.ROOT);
      record(root);
   }

   private void record(Node parent) {
      for (Node child : parent.getChildNodes()) {
         if (child != null && !parentMap.containsKey(child)) {
            parentMap.put(child, parent);
            record(child);
         }
      }
   }
}
