/*
 * Matches an element when any listed evaluator matches, trying them in list order; an empty list
 * never matches.
 */
package html.select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class AnyOfEvaluator extends BaseEvaluator implements Iterable<Evaluator> {
  public final ArrayList<Evaluator> evaluators = new ArrayList<>();

  public AnyOfEvaluator() { }

  public AnyOfEvaluator(Evaluator... evaluators) {
    Collections.addAll(this.evaluators, evaluators);
  }

  @Override
  public final boolean matches2(Evaluator el, EvalContext ctx) {
    int mark = ctx.mark();
    for (Evaluator evaluator : evaluators) {
      if (evaluator.matches2(el, ctx)) return true;
      // Rewinding after each failure drops the captures that the failed alternative left, so only
      // the winning alternative's captures survive.
      ctx.rewind(mark);
    }
    return false;
  }

  @Override
  public final Iterator<Evaluator> iterator() {
    return evaluators.iterator();
  }
}
