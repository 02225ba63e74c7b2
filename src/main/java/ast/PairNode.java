/*
 * Clause subclass whose matches2 compares its key, its own clause shape through sameShape, and its
 * source, stopping at the first mismatch. scopeChildren gives a view of its SCOPE_KEY children.
 */
package ast;

import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;
import java.util.Objects;

public class PairNode extends Clause {
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T argument) {
        return visitor.visitPairNode(this, argument);
    }

    public boolean matches2(Evaluator other, EvalContext ctx) {
        if (!(other instanceof PairNode)) {
            return false;
        }

        PairNode tpl = ((PairNode) other);
        // A top-level counterpart never matches.
        if (Objects.requireNonNull(tpl).isTopLevel()) {
            return false;
        }

        // sameShape here is the inherited method applied to the whole node, not a TypedChildren
        // comparison.
        return BaseEvaluator.valuesMatch(getKey(), tpl.getKey())
                && sameShape(tpl, ctx)
                && getSource().matches2(tpl.getSource(), ctx);
    }

    public final TypedChildren<NamedTerm> scopeChildren() {
        return new TypedChildren<ast.NamedTerm>(this, Terms.SCOPE_KEY);
    }
}
