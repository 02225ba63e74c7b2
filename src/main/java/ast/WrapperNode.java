/*
 * Condition holding one inner Condition under LEFT_KEY; PrecedenceVisitor creates it to
 * parenthesize children. It takes the inner node's position and matches another WrapperNode whose
 * inner condition matches.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class WrapperNode extends Condition {
    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T model) {
        return visitor.visitWrapper(this, model);
    }

    public WrapperNode(Condition selector) {
        // The position is copied from the wrapped selector, so the wrapper reports the same place.
        super(selector.position);
        Condition holder = selector;
        TokenType<Condition> owner = Terms.LEFT_KEY;
        setChildOfType(owner, holder);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext context) {
        // Unlike SymbolNode and UnaryNode, there is no top-level check; only the inner conditions
        // are compared.
        return evaluator instanceof WrapperNode && getInner().matches2(((WrapperNode) evaluator).getInner(), context);
    }

    public final Condition getInner() {
        return firstChildOfType(Terms.LEFT_KEY);
    }
}
