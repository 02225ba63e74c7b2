package app.visit;

import math.expr.ExpressionRewriter;

/**
 * Generic callback for processing an expression.
 */
public interface Handler {
    /**
     * Returns nothing, so any result must come through side effects.
     */
    void handle(ExpressionRewriter expr);
}
