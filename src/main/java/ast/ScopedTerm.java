/*
 * Pairs a scope expression under NAME_KEY with an inner condition under LEFT_KEY and takes its
 * position from that inner condition. It matches another scoped term when that term is not
 * top-level and both scope and inner condition match, scope first.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public class ScopedTerm extends Condition {

    public ScopedTerm(ExprNode scope, Condition inner) {
        // Reads inner.position, so a null inner fails here with a NullPointerException.
        super(inner.position);
        setChildOfType(Terms.NAME_KEY, scope);
        setChildOfType(Terms.LEFT_KEY, inner);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T arg) {
        return visitor.visitScopedTerm(this, arg);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext context) {
        if (evaluator instanceof ScopedTerm) {
            ScopedTerm as = (ScopedTerm) evaluator;
            return !as.isTopLevel() &&
                    getScope().matches2(as.getScope(), context) && getInner().matches2(as.getInner(), context);
        }
        return false;
    }

    public final Condition getInner() {
        return firstChildOfType(Terms.LEFT_KEY);
    }

    public final ExprNode getScope() {
        return firstChildOfType(Terms.NAME_KEY);
    }
}
