/*
 * Base of the method-body tree: subclasses give their direct children through getChildNodes and
 * write themselves through render. findAll descends those child lists recursively, and toString
 * renders into a fresh StringEmitter to get the node's text.
 */
package app.node;

import app.codec2.Emitter;
import app.codec2.StringEmitter;
import java.util.Collections;
import java.util.List;

/**
 * A node of the bytecode-level tree of a method body: blocks, labels and expressions. Each node
 * lists its direct children and writes itself as text.
 */
public abstract class Node {

   /** Stands for the method itself: the parent recorded for the outermost block. */
   public static final Node ROOT = new Node() {
      @Override
      public void render(Emitter emitter) {
      }
   };

   /**
    * Leaf by default; null entries in an overriding list are skipped by findAll and NodeUpdater.
    */
   public List<Node> getChildNodes() {
      return Collections.emptyList();
   }

   public abstract void render(Emitter emitter);

   /** This node and all nodes below it (depth first, parents before children) that are of type. */
   public final <T extends Node> List<T> findAll(Class<T> type) {
      List<T> found = new java.util.ArrayList<>();
      collect(this, type, found);
      return found;
   }

   /**
    * Pre-order with no visited set, so a node reachable along two paths is collected twice.
    */
   private static <T extends Node> void collect(Node node, Class<T> type, List<T> found) {
      if (type.isInstance(node)) {
         found.add(type.cast(node));
      }
      for (Node child : node.getChildNodes()) {
         if (child != null) {
            collect(child, type, found);
         }
      }
   }

   @Override
   public String toString() {
      StringEmitter emitter = new StringEmitter();
      render(emitter);
      return emitter.toString();
   }
}
