/*
 * Matches an inner evaluator repeatedly along a chain, up to limit times. Each step is recorded
 * with its capture mark on a stack that is carried in the TaggedNode payload.
 */
package html.select;

import java.util.Stack;

import app.location.TaggedNode;

public final class BoundedEvaluator extends BaseEvaluator {
  public final Evaluator inner;
  public int limit;

  public BoundedEvaluator(Evaluator inner) {
    this.inner = inner;
    this.limit = Integer.MAX_VALUE;
  }

  @Override
  public boolean matches2(Evaluator el, EvalContext ctx) {
    // Null and top-level elements match outright; a limit below one blocks the inner match.
    return (el == null || el.isTopLevel() || (limit >= 1 && inner.matches2(el, ctx)));
  }

  @Override
  public final boolean traverse(TokenType key, Evaluator el, EvalContext state, TaggedNode stack) {
    Stack<StackEntry> stk = (Stack<StackEntry>) stack.payload;
    stk.push(new StackEntry(el, state.mark()));
    int count = 0;
    // After each success, the loop skips ahead to the next chain element whose token type equals
    // key, and pushes that position.
    while (count < limit && el != null && inner.matches2(el, state)) {
      count++;
      // skip to the next element of the same token type
      do {
        el = el.nextInChain();
      } while (el != null && el.getTokenType() != key);

      if (count >= 0) {
        stk.push(new StackEntry(el, state.mark()));
      }
    }
    return false;
  }
}
