/*
 * Applied to each variable node, it looks up a name by the variable's kind and offset in the
 * method's table. It records that name in the context, keyed by an IntPair of the variable.
 */
package callback;

import app.expr2.Literal;
import app.pelvivik.MethodEntry;
import graph.Context2;
import graph.IntPair;
import table.parse.ExceptionTable;

import java.util.function.Consumer;

/**
 * Gives a variable the name that the method's local variable table records for its slot at the
 * variable's bytecode offset, when there is one.
 */
public final class Callback implements Consumer {
   public final MethodEntry method;
   public final Context2 context;

   public Callback(MethodEntry method, Context2 context) {
      this.method = method;
      this.context = context;
   }

   @Override
   public void accept(Object node) {
      Literal variable = (Literal)node;
      ExceptionTable table = this.method.getStackMap();
      // With no table, or with a negative offset, the variable is left unnamed.
      if (table == null || variable.offset < 0) {
         return;
      }
      String name = table.findName(variable.kind, variable.offset);
      // A slot with no recorded name leaves the context untouched.
      if (name != null) {
         this.context.setName(new IntPair(variable), name);
      }
   }
}
