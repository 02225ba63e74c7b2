/*
 * Builds a node from one child, target, plus lists of argument groups. It renders as the target's
 * text wrapped in two fixed pieces of text, and it takes its type from the target. Its type
 * constraints keep the target between INT and RESERVED_15 and tighten the target's upper bound
 * using the grouped arguments. Only target counts for equality, children and child replacement.
 */
package app.expr2;

import app.sets.Utils;
import app.sets.WrappingTextBuilder;
import descriptor3.TypeDescriptor;
import graph.Constraints;
import mapping.IndexMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChainExpr extends BaseNode {
   private static short[] ENCODED = {405, 401, 399, 402, 389, 398, 462, 8109};
   public BaseNode target;
   /**
    * Each inner list is one group. createBuilder skips null entries in a group.
    */
   public List<List<BaseNode>> argumentGroups = new ArrayList<>();

   @Override
   public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof ChainExpr)) {
         return false;
      } else {
         ChainExpr that = (ChainExpr)other;
         return Utils.equalObjects(this.target, that.target);
      }
   }

   @Override
   public BaseNode copy() {
      // The target is deep-copied, but each group becomes a new list holding the same node
      // objects, so grouped nodes are shared between the original and the copy.
      ChainExpr result = new ChainExpr(this.target.copy(), this.ids);
      ArrayList groups = new ArrayList();

      for (List group : this.argumentGroups) {
         ArrayList groupCopy = new ArrayList(group);
         groups.add(groupCopy);
      }

      result.argumentGroups = groups;
      return result;
   }

   @Override
   public List<BaseNode> getChildren() {
      ArrayList children = new ArrayList();
      children.add(this.target);
      return children;
   }

   @Override
   public Constraints createBuilder() {
      Constraints constraints = new Constraints();
      constraints.addUpper(this.target, TypeDescriptor.RESERVED_15);
      constraints.addLower(this.target, TypeDescriptor.INT);
      // bound starts at the target's own type and narrows each time an argument type differs from
      // it, and each narrowed bound is added as a further upper limit. For example, argument types
      // A then B, both unlike target type T, add intersect(A,T) and then intersect(B,
      // intersect(A,T)).
      TypeDescriptor bound = this.target.getDefaultType();

      for (List group : this.argumentGroups) {
         Iterator iterator = group.iterator();

         while (iterator.hasNext()) {
            BaseNode node = (BaseNode)iterator.next();
            if (node != null) {
               TypeDescriptor nodeType = node.getDefaultType();
               if (!nodeType.equals(bound)) {
                  bound = TypeDescriptor.intersect(nodeType, bound);
                  constraints.addUpper(this.target, bound);
               }
            }
         }
      }

      return constraints;
   }

   @Override
   public TypeDescriptor getDefaultType() {
      return this.target.getDefaultType();
   }

   public ChainExpr(BaseNode target, Set<Integer> idSet) {
      super(11);
      this.target = target;
      this.addIds(idSet);
   }

   // Decodes the XOR-masked characters ENCODED[start..end).
   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];
      for (int i = 0; i < end - start; i++) {
         chars[i] = (char)(ENCODED[start + i] ^ key);
      }
      return new String(chars);
   }

   @Override
   public void replaceChild(BaseNode oldChild, BaseNode newChild) {
      // Nodes held in argumentGroups cannot be replaced here.
      if (oldChild == this.target) {
         this.target = newChild;
      }
   }

   @Override
   public WrappingTextBuilder render(int indent, IndexMap indexMap) {
      // The node's ids are registered before the target renders, so they are recorded ahead of
      // anything the target adds.
      indexMap.addKeys(this.ids);
      WrappingTextBuilder out = this.target.render(indent, indexMap);
      out.wrap(decode(0, 7, 486), decode(7, 8, 8068));
      return out;
   }
}
