package html.select;

import ast.MapNode;
import ast.Operator;

/**
 * Follows the keys of nested map nodes with the given scope and matches the innermost node against the inner evaluator.
 */
public class AncestorEvaluator extends BaseEvaluator {
  public final Operator scope;
  public final Evaluator inner;

  public AncestorEvaluator(Evaluator parent, Operator operator, boolean singleScope) {
    this.scope = operator;
    this.inner = parent;
  }

  @Override
  public boolean matches2(Evaluator elm, EvalContext ctx) {
    // Descends through keys while the scope fits; a map node with another scope is passed to inner
    // itself.
    while (elm instanceof MapNode) {
      if (scope != Operator.ANY && ((MapNode) elm).scope != scope) {
        break;
      }
      elm = ((MapNode) elm).getKeyCondition();
    }
    // A null key at the end means no match.
    return (elm != null && inner.matches2(elm, ctx));
  }
}
