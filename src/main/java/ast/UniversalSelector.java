/*
 * Matches any node that is itself a UniversalSelector, whatever the context.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public final class UniversalSelector extends BaseExpr {
    @Override
    public boolean matches2(
            Evaluator node,
            EvalContext context) {
        return node instanceof UniversalSelector;
    }
}
