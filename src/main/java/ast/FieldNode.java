/*
 * ListTerm that also carries a source Attribute under SECOND_KEY. It matches another FieldNode
 * only when the inherited ListTerm comparison and the two sources both match.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public class FieldNode extends ListTerm {
    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T model) {
        return visitor.visitField(this, model);
    }

    /**
     * element goes to the ListTerm constructor, and source is stored as a child.
     */
    public FieldNode(int kind, Attribute source, ExprNode element) {
        super(kind, element);
        setChildOfType(Terms.SECOND_KEY, source);
    }

    @Override
    public boolean matches2(Evaluator other, EvalContext context) {
        boolean zero = false;
        if (other instanceof  FieldNode) {
            // super.matches2 runs first, so the sources are compared only after it succeeds.
            zero = super.matches2(other, context) && this.getSource().matches2(((FieldNode) other).getSource(), context);
        }
        return zero;
    }

    public final Attribute getSource() {
        return firstChildOfType(Terms.SECOND_KEY);
    }
}
