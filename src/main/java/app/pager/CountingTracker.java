/*
 * A RecordingVisitor bound to the run's CallbackHolder; its opens answer is true for every node
 * except an app.node2.ValueNode.
 */
package app.pager;

import app.node2.BaseNode;
import app.node2.ValueNode;
import app.writer.RecordingVisitor;

/**
 * Records the block ends of a section read backwards from its last node: there a block end
 * (RootNode) is met before its start, so the start closes it.
 */
public class CountingTracker extends RecordingVisitor {
    public final CallbackHolder holder;

    public CountingTracker(CallbackHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean opens(BaseNode node) {
        // The ValueNode here is app.node2's class, not app.output's.
        return !(node instanceof ValueNode);
    }
}
