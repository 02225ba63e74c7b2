/*
 * Like SkippingCounter it writes breaks only, but it extends TerminalNode instead of BaseNode.
 */
package app.core;

import app.node2.TerminalNode;
import app.text.layout.OpcodeEmitter;

/**
 * The spacer between two members of a type body, which the layout may move blocks across.
 */
public class WrappedCounter extends TerminalNode implements Visitor {
    public WrappedCounter(int min, int initial, int max, int tag, String label) {
        super(min, initial, max, tag, label);
    }

    @Override
    public void visit(Emittable writer) {
        // Zero or negative values skip newLines entirely.
        if (this.value > 0) {
            ((OpcodeEmitter) writer).newLines(this.value);
        }
    }
}
