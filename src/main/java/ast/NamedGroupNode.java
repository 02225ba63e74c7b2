/*
 * Condition that names a group: a base condition under RIGHT_KEY, a label stored as a NameExpr
 * under TAIL_KEY, and parameters appended under ARG_KEY in the order given. The two constructors
 * build the same layout, one from an Iterable and one from an array. matches2 compares the base,
 * then the name, then the arguments.
 */
package ast;

import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;
import java.util.Objects;

public class NamedGroupNode extends Condition {

    public NamedGroupNode(int startOffset, Condition base, String label, Iterable<ExprNode> params) {
        super(startOffset);
        appendChild(base, Terms.RIGHT_KEY);
        setChildOfType(Terms.TAIL_KEY, NameExpr.of(label));

        // A null Iterable is accepted and gives a node with no arguments.
        if (params != null) {
            for (ExprNode language : params)
                appendChild(language, Terms.ARG_KEY);
        }
    }

    public NamedGroupNode(int startOffset, Condition base, String label, ExprNode... paramArray) {
        super(startOffset);
        appendChild(base, Terms.RIGHT_KEY);
        setChildOfType(Terms.TAIL_KEY, NameExpr.of(label));

        // In the same way, a null array gives a node with no arguments.
        if (paramArray != null) {
            for (ExprNode expr : paramArray) {
                appendChild(expr, Terms.ARG_KEY);
            }
        }
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T argument) {
        return visitor.visitNamedGroupNode(this, argument);
    }

    @Override
    public boolean matches2(Evaluator other, EvalContext ctx) {
        if (!(other instanceof NamedGroupNode))
            return false;

        NamedGroupNode result = (NamedGroupNode) other;
        if (Objects.requireNonNull(result).isTopLevel())
            return false;

        // Arguments are compared with sameShape, so their order and count must agree.
        return getBase().matches2(result.getBase(), ctx)
                && BaseEvaluator.valuesMatch(getGroupName(), result.getGroupName())
                && getArguments().sameShape(result.getArguments(), ctx);
    }

    public final Condition getBase() {
        return firstChildOfType(Terms.RIGHT_KEY);
    }

    public final TypedChildren<ExprNode> getArguments() {
        return new TypedChildren<ast.ExprNode>(this, Terms.ARG_KEY);
    }

    public final String getGroupName() {
        // Throws ClassCastException if the TAIL_KEY child is not a NameExpr.
        return ((NameExpr) firstChildOfType(Terms.TAIL_KEY)).text;
    }

}
