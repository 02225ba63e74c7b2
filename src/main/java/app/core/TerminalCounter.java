/*
 * Unlike SkippingCounter, this passes its value to newLines without a check, zero included; what
 * zero produces depends on OpcodeEmitter.
 */
package app.core;

import app.node2.BaseNode;
import app.text.layout.OpcodeEmitter;

/**
 * A spacer that is a space when the layout gives it no line break.
 */
public class TerminalCounter extends BaseNode implements Visitor {
    public TerminalCounter(int min, int initial, int max, int tag, String label) {
        super(min, initial, max, tag, label);
    }

    @Override
    public void visit(Emittable writer) {
        ((OpcodeEmitter) writer).newLines(this.value);
    }
}
