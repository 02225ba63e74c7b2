/*
 * Succeeds when inner matches at least one element that Checks.traverse reaches from el using the
 * chain-children mapper; all tests share one context.
 */
package html.select;

import app.collect.Filter;
import app.collect.Iterables;
import app.tree.Checks;

public final class NotAnyChildEvaluator extends BaseEvaluator {
  public final Evaluator inner;

  public NotAnyChildEvaluator(Evaluator inner) {
    this.inner = inner;
  }

  @Override
  public final boolean matches2(final Evaluator el, final EvalContext ctx) {
    return Iterables.any(Checks.traverse(el, childIterable), new Filter<Evaluator>() {
      @Override
      public boolean test(Evaluator e) {
        return inner.matches2(e, ctx);
      }});
  }
}
