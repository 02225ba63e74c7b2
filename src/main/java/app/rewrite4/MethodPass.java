/*
 * process takes the top-level statements of a body and blanks, with setComment(""), each one whose
 * payload is a FlagStep holding an ExternalType that removes() accepts. A body that isn't a
 * statement block is left untouched. Subclasses decide only which super calls go.
 */
package app.rewrite4;

import app.ast2.FlagStep;
import app.expr.ExternalType;
import app.tree7.ByteReader;
import app.tree7.FlowNode;

import java.util.List;

/**
 * A pass over the statements of one method body of an enum: the call of the superclass
 * constructor (java.lang.Enum's, with the constant's name and ordinal) is implied in Java source,
 * so the statement that makes it is blanked where the subclass says it may go.
 */
public abstract class MethodPass {
    /** True when this super call statement may be left out. */
    protected abstract boolean removes(ExternalType superCall);

    public void process(FlowNode body) {
        List<FlowNode> statements = ByteReader.blockStatements(body);
        if (statements == null)
            return;
        for (FlowNode statement : statements) {
            if (statement.payload instanceof FlagStep && ((FlagStep) statement.payload).value instanceof ExternalType
                    && removes((ExternalType) ((FlagStep) statement.payload).value))
                statement.setComment("");
        }
    }
}
