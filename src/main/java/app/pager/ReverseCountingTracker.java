/*
 * A RecordingVisitor with its base behaviour unchanged, bound to the run's CallbackHolder.
 */
package app.pager;

import app.writer.RecordingVisitor;

/** Records the block ends of a section read forwards from its first node. */
public class ReverseCountingTracker extends RecordingVisitor {
    public final CallbackHolder holder;

    public ReverseCountingTracker(CallbackHolder holder) {
        this.holder = holder;
    }
}
