/*
 * Named node that stores its identifier as a NameExpr under TAIL_KEY, an optional expression under
 * OPTION_KEY, and a run of BinaryNode children under Clause.ATTR_TYPE. matches2 compares the
 * identifier text, then the option, then the shape of the children.
 */
package ast;

import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;
import java.util.Objects;

public class NameNode2 extends Node2 {

    public NameNode2(String identifier) {
        setChildOfType(Terms.TAIL_KEY, NameExpr.of(identifier));
    }

    public NameNode2() {
    }

    @Override
    public TokenType<? extends NameNode2> getTokenType() {
        return (TokenType<? extends NameNode2>) super.getTokenType();
    }

    @Override
    public boolean matches2(Evaluator other, EvalContext ctx) {
        if (!(other instanceof NameNode2))
            return false;

        NameNode2 result = (NameNode2) other;
        // A top-level counterpart never matches.
        if (Objects.requireNonNull(result).isTopLevel())
            return false;

        // sameShape requires the same BinaryNode children, in the same order and number, on both
        // sides.
        return BaseEvaluator.valuesMatch(firstChildOfType(Terms.TAIL_KEY).text, result.firstChildOfType(ast.Terms.TAIL_KEY).text)
                && getOption().matches2(result.getOption(), ctx)
                && childrenOf().sameShape(result.childrenOf(), ctx);
    }

    @Override
    public int nodeKind() {
        return 1;
    }

    public final ExprNode getOption() {
        return firstChildOfType(Terms.OPTION_KEY);
    }

    public final TypedChildren<BinaryNode> childrenOf() {
        return new TypedChildren<ast.BinaryNode>(this, TYPE);
    }

    /**
     * This is the same token type object as Clause.ATTR_TYPE, so childrenOf yields the children
     * tagged with that type.
     */
    public static final TokenType<BinaryNode> TYPE = Clause.ATTR_TYPE;

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T argument) {
        return visitor.visitNameNode2(this, argument);
    }
}
