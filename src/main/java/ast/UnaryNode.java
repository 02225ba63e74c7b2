/*
 * Clause wrapping a CompoundSelector operand under TYPE_KEY. It matches another UnaryNode that is
 * not top-level and whose operand matches this one.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public class UnaryNode extends Clause {
    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T model) {
        return visitor.visitUnary(this, model);
    }

    @Override
    public boolean matches2(Evaluator other, EvalContext context) {
        boolean zero = false;
        if (other instanceof  UnaryNode ) {
            zero = !other.isTopLevel() && this.getOperand().matches2(((UnaryNode) other).getOperand(), context);
        }
        return zero;

    }

    /**
     * Read from the child list under TYPE_KEY on every call.
     */
    public final CompoundSelector getOperand() {
        return firstChildOfType(Terms.TYPE_KEY);
    }
}
