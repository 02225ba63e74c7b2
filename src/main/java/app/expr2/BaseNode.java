/*
 * Base class of the expression tree, which also works as a pattern node. matches accepts only
 * parser nodes of kind 1: a LEVEL attribute must equal nodeType, and a NAME attribute binds this
 * node through the parser. lookup picks a child, either by the node's INDEX attribute or by the
 * caller's childIndex. Subclasses supply getChildren, copy and render, because the base versions
 * throw. contains and collectDescendants walk the tree through getChildren. ids is a set that is
 * created only when first needed and grows as ids are merged in.
 */
package app.expr2;

import mapping.IndexMap;
import app.parser.Node;
import app.parser.PatternNode;
import app.parser.PatternNode.Kind;
import app.parser.TreeParser;
import app.remap.ClassRegistry;
import app.sets.WrappingTextBuilder;
import descriptor3.TypeDescriptor;
import graph.Constraints;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseNode implements PatternNode {
   /**
    * Compared with a pattern's LEVEL attribute in matches; subclasses fix it through the
    * constructor, for example IndexedNode passes 4.
    */
   public final int nodeType;
   public final int flags;
   /**
    * Stays null until addIds receives a non-empty collection.
    */
   public Set<Integer> ids = null;
   private static short[] encodedUnits = new short[]{7853, 7871, 7900, 7908, 7851, 438, 439, 428, 504, 433, 437, 424, 436, 445, 437, 445, 438, 428, 445, 444, 7290, 7291, 7264, 7220, 7293, 7289, 7268, 7288, 7281, 7289, 7281, 7290, 7264, 7281, 7280, 2916, 2917, 2942, 2858, 2915, 2919, 2938, 2918, 2927, 2919, 2927, 2916, 2942, 2927, 2926};

   @Override
   public boolean matches(Node node, TreeParser parser) {
      // Patterns of any other kind never match a node.
      if (node.kind != 1) {
         return false;
      } else {
         Iterator<Map.Entry<Kind, Node.Attribute<Object>>> iterator = node.attributes.entrySet().iterator();

         Map.Entry<Kind, Node.Attribute<Object>> entry;
         while (true) {
            if (iterator.hasNext()) {
               entry = iterator.next();
               Kind key = entry.getKey();
               // A LEVEL attribute that differs from nodeType rejects the match at once.
               if (key == Kind.LEVEL && this.nodeType != (Integer)entry.getValue().value) {
                  return false;
               }

               if (key != Kind.NAME) {
                  continue;
               }

               // A NAME attribute binds this node to a parser variable, and a refused binding
               // rejects the match; other attribute kinds are ignored here and left to subclasses.
               if (parser.bindVariable((String)entry.getValue().value, this)) {
                  continue;
               }

               return false;
            }

            // Reached once every attribute has passed, so a pattern with no attributes matches.
            return true;
         }
      }
   }

   @Override
   public PatternNode lookup(Node node, int childIndex) {
      if (node.kind != 1) {
         return null;
      } else {
         List<BaseNode> children = this.getChildren();
         // A node without children, or whose getChildren returns null, offers nothing to select.
         if (children != null && !children.isEmpty()) {
            String indexText = (String)node.getAttribute(Kind.INDEX);
            Object selected;
            if (indexText != null) {
               // Index text that does not fit the decoded pattern yields null rather than a parse
               // error.
               if (!indexText.matches(decode(0, 5, 7808))) {
                  return null;
               }

               // an explicit index may count from the end
               int size = children.size();
               // Adding size and taking the remainder lets negative indexes count from the end:
               // with 3 children, "-1" gives (-1+3)%3 = 2, the last child, and "1" gives 4%3 = 1.
               selected = children.get((Integer.parseInt(indexText) + size) % children.size());
            } else {
               // Without an INDEX attribute the caller's position is used directly, and a position
               // past the end yields null.
               if (childIndex >= children.size()) {
                  return null;
               }

               selected = children.get(childIndex);
            }

            return (PatternNode)selected;
         } else {
            return null;
         }
      }
   }

   public BaseNode(int i) {
      this.nodeType = i;
      this.flags = ClassRegistry.context().takeAndIncrement(1);
   }

   // XOR-decodes the slice [start, end) of the encoded table
   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];

      for (int i = 0; i < end - start; i++) {
         chars[i] = (char)(encodedUnits[start + i] ^ key);
      }

      return new String(chars);
   }

   public Constraints createBuilder() {
      return null;
   }

   public BaseNode copy() {
      throw new RuntimeException(decode(5, 20, 472));
   }

   /**
    * Compares with equals, so a structurally equal subtree also counts as contained; children are
    * searched from last to first.
    */
   public boolean contains(BaseNode other) {
      if (this.equals(other)) {
         return true;
      } else {
         List<BaseNode> children = this.getChildren();
         int index = children.size() - 1;

         while (index >= 0) {
            if (children.get(index).contains(other)) {
               return true;
            } else {
               index--;
            }
         }

         return false;
      }
   }

   public List<BaseNode> getChildren() {
      throw new RuntimeException(decode(20, 35, 7188));
   }

   /**
    * Appends whole subtrees to the list that getChildren returned, so that list must be fresh and
    * mutable, as IndexedNode's is. The loop starts from the original size, so only the direct
    * children are visited and each one's call brings in its own descendants.
    */
   public List<BaseNode> collectDescendants(boolean recursive) {
      List<BaseNode> nodes = this.getChildren();
      if (recursive) {
         for (int index = nodes.size() - 1; index >= 0; index--) {
            nodes.addAll(nodes.get(index).collectDescendants(true));
         }
      }

      return nodes;
   }

   public TypeDescriptor getDefaultType() {
      return TypeDescriptor.VOID;
   }

   public int getPriority() {
      return 0;
   }

   public int getDepth() {
      return 0;
   }

   public void replaceChild(BaseNode oldChild, BaseNode newChild) {
   }

   public WrappingTextBuilder render(int i, IndexMap indexMap) {
      throw new RuntimeException(decode(35, 50, 2826));
   }

   @Override
   public String toString() {
      // Uses an empty index map, so toString throws for any subclass that does not override
      // render.
      return this.render(0, IndexMap.EMPTY).toString();
   }

   /**
    * Null or empty input is ignored; the first real collection is copied into a new HashSet, and
    * later calls merge into that set.
    */
   public void addIds(Collection<Integer> newIds) {
      if (newIds != null && !newIds.isEmpty()) {
         Set<Integer> current = this.ids;
         if (current == null) {
            this.ids = new HashSet<>(newIds);
         } else {
            current.addAll(newIds);
         }
      }
   }
}
