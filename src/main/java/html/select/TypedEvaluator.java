/*
 * Matches a node when inner accepts it and its class attribute is an instance of type, then
 * captures the node under key when a key is set.
 */
package html.select;

import app.types.Attribute;
import ast.Node2;
import ast.TypeKeys;

public final class TypedEvaluator extends BaseEvaluator {
  public final Class<? extends Attribute> type;
  public final String key;
  public final Evaluator inner;

  public TypedEvaluator(String key, Evaluator inner, Class<? extends Attribute> type) {
    this.key = key;
    this.inner = inner;
    this.type = type;
  }

  public TypedEvaluator(Evaluator inner, Class<? extends Attribute> type) {
    this.key = null;
    this.inner = inner;
    this.type = type;
  }

  @Override
  public boolean matches2(Evaluator el, EvalContext ctx) {
    if (el instanceof Node2) {
      Node2 pr = (Node2) el;
      Attribute attr = pr.getValue(TypeKeys.CLASS_KEY);
      // inner runs before the type check, so its captures may remain when the attribute type
      // rejects the node; a null attribute never passes isInstance.
      if (this.inner.matches2(pr, ctx) && this.type.isInstance(attr)) {
        ctx.capture(key, pr);
        return true;
      }
    }
    return false;
  }
}
