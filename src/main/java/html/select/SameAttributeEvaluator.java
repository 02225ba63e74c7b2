/*
 * Matches a node when the latest capture under name is a scoped node whose child scope has a
 * single match, and the name of that scope's first child passes valuesMatch against the text of
 * the node's first tail child.
 */
package html.select;

import app.collect.Iterables;
import ast.NamedTerm;
import ast.Node2;
import ast.ScopedNode;
import ast.Terms;
import ast.TypedChildren;

public final class SameAttributeEvaluator extends BaseEvaluator {
  public final String name;

  public SameAttributeEvaluator(String name) {
    this.name = name;
  }

  @Override
  public final boolean matches2(Evaluator el, EvalContext ctx) {
    if (el instanceof Node2) {
      Evaluator parentEval = Iterables.getLastOrNull(ctx.lookup(name));

      if (parentEval instanceof ScopedNode) {
        TypedChildren<NamedTerm> parentChild = ((ScopedNode) parentEval).childScope();
        if (parentChild.hasSingleMatch() && valuesMatch(parentChild.first().getName(), ((Node2) el).firstChildOfType(Terms.TAIL_KEY).text)) {
          return true;
        }
      }
    }
    return false;
  }
}
