/*
 * Collects two lists of (node, type) bounds, one lower and one upper. addLower and addUpper only
 * append, so the order of calls is kept, and a node may appear more than once in either list with
 * the same or different types.
 */
package graph;

import app.expr2.BaseNode;
import descriptor3.TypeDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * The type constraints an expression puts on its operands: a lower bound (the operand must hold
 * at least this type) and an upper bound (at most this type) per operand.
 */
public class Constraints {
   public final List<Entry> lower = new ArrayList<>();
   public final List<Entry> upper = new ArrayList<>();

   public void addLower(BaseNode node, TypeDescriptor type) {
      this.lower.add(new Entry(node, type));
   }

   public void addUpper(BaseNode node, TypeDescriptor type) {
      this.upper.add(new Entry(node, type));
   }

   public static class Entry {
      public final BaseNode node;
      public final TypeDescriptor type;

      public Entry(BaseNode node, TypeDescriptor type) {
         this.node = node;
         this.type = type;
      }
   }
}
