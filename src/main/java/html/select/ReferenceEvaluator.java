/*
 * Matches when the most recent capture under ref matches el on its own, with a fresh context; with
 * no such capture it fails.
 */
package html.select;

import app.collect.Iterables;

public final class ReferenceEvaluator extends BaseEvaluator {
  public final String ref;

  public ReferenceEvaluator(String ref) {
    this.ref = ref;
  }

  @Override
  public final boolean matches2(Evaluator el, EvalContext ctx) {
    Evaluator parentEval = Iterables.getLastOrNull(ctx.lookup(ref));
    if (parentEval != null) {
      return parentEval.matchesStandalone(el);
    }
    return false;
  }
}
