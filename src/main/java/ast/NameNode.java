/*
 * Immutable leaf holding a name, matched against another NameNode through
 * BaseEvaluator.valuesMatch on the two names. accept never calls the visitor and returns null.
 */
package ast;

import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;

public final class NameNode extends Node {
    public static final int typeCode;
    public final String name;

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T model) {
        return null;
    }

    public NameNode(String name) {
        super(-34);
        this.name = name;
    }

    static {
        // typeCode is fixed at 0.
        typeCode = 0;
    }

    @Override
    public boolean matches2(Evaluator other, EvalContext context) {

        return other instanceof NameNode && BaseEvaluator.valuesMatch(this.name, ((NameNode) other).name);
    }
}
