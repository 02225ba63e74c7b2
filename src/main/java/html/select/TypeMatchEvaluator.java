/*
 * Matches a non-top-level instance of type, capturing it under key first; a top-level instance
 * fails, but its capture stays in the context.
 */
package html.select;

public class TypeMatchEvaluator extends BaseEvaluator {
  public final Class<? extends Evaluator> type;
  public final String key;

  public TypeMatchEvaluator(Class<? extends Evaluator> type) {
    this.key = null;
    this.type = type;
  }

  public TypeMatchEvaluator(String key, Class<? extends Evaluator> type) {
    this.key = key;
    this.type = type;
  }

  @Override
  public final boolean matches2(Evaluator el, EvalContext ctx) {
    if (type.isInstance(el)) {
      ctx.capture(key, el);
      return !el.isTopLevel();
    }
    return false;
  }
}
