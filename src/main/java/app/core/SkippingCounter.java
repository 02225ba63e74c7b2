/*
 * Writes line breaks only, taking their number from the layout value.
 */
package app.core;

import app.node2.BaseNode;
import app.text.layout.OpcodeEmitter;

/**
 * A spacer: as many line breaks as the layout gives it, nothing when it gets none.
 */
public class SkippingCounter extends BaseNode implements Visitor {
    public SkippingCounter(int min, int initial, int max, int tag, String label) {
        super(min, initial, max, tag, label);
    }

    @Override
    public void visit(Emittable writer) {
        // A value of zero or less writes nothing; newLines is never called with it.
        if (this.value > 0) {
            ((OpcodeEmitter) writer).newLines(this.value);
        }
    }
}
