/*
 * Binds a string key, set through the inherited setKey, to an expression under NAME_KEY. A
 * counterpart matches when it is not top-level, passes the inherited sameShape test, has a key
 * equal under valuesMatch and has an inner expression that matches. WrappedValue lets a plain
 * BaseEvaluator stand in as a ValueTerm by forwarding traversal and matching to it.
 */
package ast;

import app.location.TaggedNode;
import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class ValueTerm extends Clause {
    public static final int DEFAULT_FLAG;

    static {
        // Because the value is assigned in a static block, DEFAULT_FLAG is not a compile-time
        // constant, and other classes read it at run time instead of inlining it.
        DEFAULT_FLAG = 0;
    }

    public ValueTerm() {

    }

    public ValueTerm(String key, ExprNode expr) {
        setKey(key);
        setChildOfType(Terms.NAME_KEY, expr);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T arg) {
        return visitor.visitValueTerm(this, arg);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext context) {
        if (evaluator instanceof ValueTerm) {
            ValueTerm as = (ValueTerm) evaluator;
            return !as.isTopLevel() && sameShape(as, context) &&
                    BaseEvaluator.valuesMatch(getKey(), as.getKey()) && getInner().matches2(as.getInner(), context);
        }
        return false;
    }

    public final ExprNode getInner() {
        return firstChildOfType(Terms.NAME_KEY);
    }

    @Override
    public TokenType<? extends ValueTerm> getTokenType() {
        return (TokenType<? extends ValueTerm>) super.getTokenType();
    }

    @Override
    public int nodeKind() {
        return 1;
    }

    public static final class WrappedValue extends ValueTerm {
        public final BaseEvaluator inner;

        public WrappedValue(BaseEvaluator baseEvaluator) {
            inner = baseEvaluator;
        }

        @Override
        public boolean traverse(TokenType tokenType, Evaluator evaluator, EvalContext context, TaggedNode node) {
            return inner.traverse(tokenType, evaluator, context, node);
        }

        @Override
        public boolean matches2(Evaluator evaluator, EvalContext context) {
            return inner.matches2(evaluator, context);
        }

        @Override
        public int nodeKind() {
            // Returns 9 where ValueTerm returns 1.
            return 9;
        }

        @Override
        public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T arg) {
            // Visitors get the wrapper and the wrapped evaluator through visitDelegating, not
            // visitValueTerm.
            return visitor.visitDelegating(this, inner, arg);
        }
    }
}
