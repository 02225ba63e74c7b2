/*
 * Matches a childless named pair whose name equals the text of the first tail child of the latest
 * node captured under attributeName.
 */
package html.select;

import app.collect.Iterables;
import app.collect.Strings;
import ast.NamedPair;
import ast.Node2;
import ast.Terms;

public final class ReferenceValueEvaluator extends BaseEvaluator {
  public final String attributeName;

  public ReferenceValueEvaluator(String attributeName) {
    this.attributeName = attributeName;
  }

  @Override
  public final boolean matches2(Evaluator el, EvalContext ctx) {
    if (el instanceof NamedPair) {
      NamedPair pair = (NamedPair) el;
      // Pairs with children, or with no Node2 as the latest capture under the key, never match.
      if (!Iterables.isNotEmpty(pair.getChildren())) {
        Evaluator parentEval = Iterables.getLastOrNull(ctx.lookup(attributeName));
        if (parentEval instanceof Node2) {
          return Strings.equals(pair.getName(), ((Node2) parentEval).firstChildOfType(Terms.TAIL_KEY).text);
        }
      }
    }

  return false;
  }
}
