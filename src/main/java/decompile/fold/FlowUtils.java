/*
 * Gives a duplicated statement its own expression list by calling copy on each expression in turn,
 * so the new list is never the original list object.
 */
package decompile.fold;

import app.expr2.BaseNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for statements that are copied: the expressions of a block as an independent list.
 */
public final class FlowUtils {
   private FlowUtils() {
   }

   /** A new list holding a copy of each expression, in the same order. */
   public static List<BaseNode> copy(List<BaseNode> expressions) {
      // The list is sized up front to the input, and an empty input gives an empty list.
      List<BaseNode> copies = new ArrayList<>(expressions.size());
      for (BaseNode expression : expressions) {
         copies.add(expression.copy());
      }
      return copies;
   }
}
