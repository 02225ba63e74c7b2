/*
 * Writes the end of one block in a group: its line breaks, the closing token and a space. The
 * group's Tracker lists every such end.
 */
package app.core;

import app.ast.EndOp;
import app.node2.AbstractNode;
import app.text.layout.OpcodeEmitter;

/**
 * The end of a statements block of a group (the group a Linked start keeps in its tracker).
 */
public class GroupCounter extends AbstractNode implements Visitor {
    public final Linked.Tracker tracker;

    public GroupCounter(int min, int initial, int max, int tag, String label, Linked.Tracker tracker) {
        super(min, initial, max, tag, label);
        this.tracker = tracker;
        // Registration happens at construction, so each end built joins its tracker's members
        // once, in creation order.
        tracker.members.add(this);
    }

    @Override
    public void visit(Emittable writer) {
        OpcodeEmitter emitter = (OpcodeEmitter) writer;
        emitter.newLines(this.value);
        emitter.output.add(EndOp.LOCAL);
        // a keyword that continues the group (else, catch, finally, while) follows on this line
        emitter.output.add(app.ast.Instr.SPACE);
    }
}
