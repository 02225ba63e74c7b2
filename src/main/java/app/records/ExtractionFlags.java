package app.records;

import app.config.DirectiveSet;
import app.typemodel.Visitor;
import records.Step;

/**
 * Type path step: on the type argument at index of a parameterized type.
 */
public final class ExtractionFlags implements Step {
    public final short index;

    public ExtractionFlags(short index) {
        this.index = index;
    }

    @Override
    public Visitor apply(Visitor visitor, DirectiveSet options) {
        return visitor.visitIndex(index, options);
    }
}
