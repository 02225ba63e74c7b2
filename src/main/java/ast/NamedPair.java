/*
 * Pairs a name, stored as a NameExpr under TAIL_KEY, with a list of argument expressions under
 * ARG_KEY. Two pairs match when the other is not top-level, their names pass valuesMatch and their
 * argument lists have the same shape.
 */
package ast;

import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;

public class NamedPair extends Condition {
    public NamedPair(int i, String text) {
        super(i);
        setChildOfType(Terms.TAIL_KEY, NameExpr.of(text));
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T arg) {
        return visitor.visitNamedPair(this, arg);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext context) {
        if (!(evaluator instanceof NamedPair)) return false;
        NamedPair other = (NamedPair) evaluator;
        if (other.isTopLevel()) return false;
        return BaseEvaluator.valuesMatch(getName(), other.getName())
                && getChildren().sameShape(other.getChildren(), context);
    }

    public final String getName() {
        return firstChildOfType(Terms.TAIL_KEY).text;
    }

    public final TypedChildren<ExprNode> getChildren() {
        // The constructor adds no arguments, so this list starts empty.
        return new TypedChildren<>(this, Terms.ARG_KEY);
    }
}
