package app.records;

import app.config.DirectiveSet;
import app.typemodel.Visitor;
import records.Step;

/**
 * Type path step: deeper in a nested type.
 */
public final class AltMode implements Step {
    public static final AltMode INSTANCE = new AltMode();

    private AltMode() {
    }

    @Override
    public Visitor apply(Visitor visitor, DirectiveSet options) {
        return visitor.visitThird(options);
    }
}
