/*
 * Serves three unrelated mapping functions through one Function type, choosing the branch by the
 * kind fixed at construction.
 */
package util;

import graph.Node;
import table.parse.ExceptionTable;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * One class stands in for the small mapping functions of the engine; kind picks the branch in
 * apply.
 */
public final class NameComparators implements Function {
   /** A key (a label) to a new empty list. */
   public static final NameComparators NEW_LIST = new NameComparators(0);
   /** A graph node to a list of its outgoing edges. */
   public static final NameComparators EDGE_LIST_FACTORY = new NameComparators(1);
   /** An exception table entry to its name. */
   public static final NameComparators NAME_FUNCTION = new NameComparators(2);

   public final int kind;

   public NameComparators(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object apply(Object t) {
      // Kind 0 ignores its argument, and kind 1 returns a separate copy of the node's outgoing
      // edges. Every kind other than 0 and 1 takes the name branch, so any other kind fails with
      // ClassCastException on input that is not an ExceptionEntry.
      switch (this.kind) {
         case 0:
            return new ArrayList<>();
         case 1:
            return new ArrayList<>(((Node)t).outgoing);
         default:
            return ((ExceptionTable.ExceptionEntry)t).name;
      }
   }
}
