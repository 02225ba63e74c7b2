/*
 * Records the element under key, then defers the match to inner; the capture remains even when
 * inner fails.
 */
package html.select;

public final class CaptureThenEvaluator extends BaseEvaluator {
  public final String key;
  public final Evaluator inner;

  public CaptureThenEvaluator(String key, Evaluator inner) {
    this.key = key;
    this.inner = inner;
  }

  @Override
  public final boolean matches2(Evaluator el, EvalContext ctx) {
    ctx.capture(key, el);
    return inner.matches2(el, ctx);
  }
}
