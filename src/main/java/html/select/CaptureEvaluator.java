/*
 * Records the element under its key, then matches any non-null element that is not top level; the
 * capture stays even on failure.
 */
package html.select;

public final class CaptureEvaluator extends BaseEvaluator {
  public final String key;

  public CaptureEvaluator(String key) {
    this.key = key;
  }

  public CaptureEvaluator() {
    this.key = null;
  }

  @Override
  public final boolean matches2(Evaluator e, EvalContext ctx) {
    ctx.capture(key, e);
    return (e != null && !e.isTopLevel());
  }
}
