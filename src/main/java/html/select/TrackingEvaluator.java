/*
 * Wraps inner so that null and top-level elements match outright. During traversal it pushes the
 * element with its capture mark before deferring to inner.
 */
package html.select;

import java.util.Stack;

import app.location.TaggedNode;

public final class TrackingEvaluator extends BaseEvaluator {
  public final Evaluator inner;

  public TrackingEvaluator(Evaluator inner) {
    this.inner = inner;
  }

  @Override
  public final boolean matches2(Evaluator el, EvalContext ctx) {
    return (el == null || el.isTopLevel() || inner.matches2(el, ctx));
  }

  @Override
  public final boolean traverse(TokenType key, Evaluator el, EvalContext state, TaggedNode stack) {
    Stack<StackEntry> stk = (Stack<StackEntry>) stack.payload;
    stk.push(new StackEntry(el, state.mark()));
    // Unlike matches2, traverse gives no free pass to null or top-level elements.
    return inner.matches2(el, state);
  }
}
