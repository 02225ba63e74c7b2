/*
 * Represents a monitor enter or exit in the expression tree, with one child: the object being
 * locked. Copying, listing children and replacing a child all work on that single value. Equality
 * and hashing use kind and value only. Rendering always records the node's ids in the index map.
 * An entry wraps the value's rendering in a synchronized head, while an exit renders as empty
 * text.
 */
package app.expr2;

import app.sets.WrappingTextBuilder;
import mapping.IndexMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Node of level 9: entering (kind 0) or leaving (kind 1) the monitor of an object. An entry
 * renders as the head of a synchronized statement; the exits are implied by that statement.
 */
public class MonitorNode extends BaseNode {
   public final int kind;
   public BaseNode value;

   public MonitorNode(int kind, BaseNode value, Set<Integer> ids) {
      // super(9) fixes the node level; kind is stored as given, and only 0 renders as a
      // synchronized head.
      super(9);
      this.kind = kind;
      this.value = value;
      this.addIds(ids);
   }

   @Override
   public BaseNode copy() {
      // The value is deep-copied, but the same ids set is passed on, and the constructor adds
      // those ids to the new node.
      return new MonitorNode(this.kind, this.value.copy(), this.ids);
   }

   @Override
   public List<BaseNode> getChildren() {
      List<BaseNode> children = new ArrayList<>();
      children.add(this.value);
      return children;
   }

   @Override
   public void replaceChild(BaseNode oldChild, BaseNode newChild) {
      // Compares by identity, so a child that is equal but not the same object stays in place;
      // when oldChild is not the value, nothing changes.
      if (this.value == oldChild) {
         this.value = newChild;
      }
   }

   @Override
   public WrappingTextBuilder render(int indent, IndexMap indexMap) {
      // Ids are recorded before the kind check, so an exit's ids still reach the index map.
      indexMap.addKeys(this.ids);
      if (this.kind != 0) {
         return new WrappingTextBuilder();
      }
      return this.value.render(indent, indexMap).wrap("synchronized(", ")");
   }

   @Override
   public boolean equals(Object other) {
      // Ids play no part here, so two nodes with the same kind and equal values are equal whatever
      // ids they carry; hashCode uses the same two fields to match.
      return other == this || other instanceof MonitorNode && ((MonitorNode)other).kind == this.kind && Objects.equals(((MonitorNode)other).value, this.value);
   }

   @Override
   public int hashCode() {
      return Objects.hash(this.kind, this.value);
   }
}
