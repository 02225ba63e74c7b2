package app.records;

import app.config.DirectiveSet;
import app.typemodel.Visitor;
import records.Step;

/**
 * Type path step: deeper in an array type.
 */
public final class DefaultMode implements Step {
    public static final DefaultMode INSTANCE = new DefaultMode();

    private DefaultMode() {
    }

    @Override
    public Visitor apply(Visitor visitor, DirectiveSet options) {
        return visitor.visitFirst(options);
    }
}
