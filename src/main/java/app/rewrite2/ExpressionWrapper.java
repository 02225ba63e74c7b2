/*
 * Maps a value, cast to Node2 and then to Condition, to a new CombinatorSelector of kind 2 that
 * holds it.
 */
package app.rewrite2;

import ast.CombinatorSelector;
import ast.Condition;
import ast.Node;
import ast.Node2;
import functional.Mapper;

public class ExpressionWrapper implements Mapper {
   @Override
   public Object apply(Object value) {
      Node2 val = (Node2)value;
      return new CombinatorSelector(2, (Condition)val);
   }

   public ExpressionWrapper(RuleApplier applier) {
   }
}
