/*
 * Compares itself structurally against a TypeNode rather than another Equality. The keys must
 * satisfy BaseEvaluator.valuesMatch and the clause shapes must agree. Then the QUERY_KEY list is
 * checked against the other's returns, the ELEM_KEY list against its params, and the TYPE_KEY
 * child against its bounds. The checks run in that order and stop at the first failure.
 */
package ast;

import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;

public class Equality extends Clause {
    static {
        Token kind = TypeNode.SECOND_TOKEN;
    }

    @Override
    public boolean matches2(Evaluator node, EvalContext ctx) {
        // Any node that is not a TypeNode fails at once, including another Equality unless it is
        // also a TypeNode.
        if (!(node instanceof TypeNode)) {
            return false;
        } else {
            TypeNode other = (TypeNode)node;
            if ((Object) other instanceof Group.Empty) return false;
            if (!BaseEvaluator.valuesMatch(this.getKey(), other.getKey())) return false;
            if (!this.sameShape(other, ctx)) return false;
            if (!this.getLeftList().sameShape(other.getReturns(), ctx)) return false;
            if (!this.getRightList().sameShape(other.getParams(), ctx)) return false;
            return this.getTail().matches2(other.getBounds(), ctx);
        }
    }

    public final CompoundSelector getTail() {
        return this.firstChildOfType(Terms.TYPE_KEY);
    }

    public final TypedChildren<NameNode2> getLeftList() {
        return new TypedChildren<>(this, Terms.QUERY_KEY);
    }

    public final TypedChildren<ValueTerm> getRightList() {
        return new TypedChildren<>(this, Terms.ELEM_KEY);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T parameter) {
        return visitor.visitEquality(this, parameter);
    }
}
