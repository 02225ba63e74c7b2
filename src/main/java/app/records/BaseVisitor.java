package app.records;

import app.config.DirectiveSet;
import app.typemodel.Visitor;
import records.Step;

/**
 * Type path step: on the bound of a wildcard type argument.
 */
public final class BaseVisitor implements Step {
    public static final BaseVisitor INSTANCE = new BaseVisitor();

    private BaseVisitor() {
    }

    @Override
    public Visitor apply(Visitor visitor, DirectiveSet options) {
        return visitor.visitSecond(options);
    }
}
