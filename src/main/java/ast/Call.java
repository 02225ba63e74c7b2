/*
 * Models a call as one callee condition under RIGHT_KEY followed by argument conditions under
 * ITEM_KEY, kept in the order they were appended. Two calls match when their callees match and
 * their argument lists have the same shape. Both constructors build the same structure, one from
 * an array and one from an Iterable.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public class Call extends Condition {
    @Override
    public boolean matches2(Evaluator node, EvalContext ctx) {
        if (!(node instanceof Call)) {
            return false;
        } else {
            Call other = (Call)node;
            if (!this.getCallee().matches2(other.getCallee(), ctx)) return false;
            return this.getArgs().sameShape(other.getArgs(), ctx);
        }
    }

    public final Condition getCallee() {
        return this.firstChildOfType(Terms.RIGHT_KEY);
    }

    public final TypedChildren<Condition> getArgs() {
        return new TypedChildren<>(this, Terms.ITEM_KEY);
    }

    /**
     * The callee is appended before any argument. A null array adds no arguments, and a call such
     * as new Call(0, f) gets an empty varargs array and so also has none.
     */
    public Call(int offset, Condition left, Condition... conditions) {
        super(offset);
        this.appendChild(left, Terms.RIGHT_KEY);
        if (conditions != null) {
            for (Condition condition : conditions) {
                this.appendChild(condition, Terms.ITEM_KEY);
            }
        }
    }

    public Call(int offset, Condition left, Iterable<Condition> conditions) {
        super(offset);
        this.appendChild(left, Terms.RIGHT_KEY);
        if (conditions != null) {
            for (Condition condition : conditions) {
                this.appendChild(condition, Terms.ITEM_KEY);
            }
        }
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T parameter) {
        return visitor.visitCall(this, parameter);
    }
}
