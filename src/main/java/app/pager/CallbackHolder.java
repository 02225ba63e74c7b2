/*
 * Shares one run's visitor objects and moved count among the pager trackers, each of which keeps a
 * reference back to this holder.
 */
package app.pager;

import app.writer.CountingVisitor;

/**
 * The visitors of one layout run, made on first use and reused by every round, and the number of
 * nodes moved between sections so far.
 */
public class CallbackHolder {
    public CountingTracker forwardTracker;
    public ReverseCountingTracker reverseTracker;
    public ForwardTracker reverseHandler;
    public CountingVisitor forwardHandler;
    public int moved;

    public CountingVisitor getForwardHandler() {
        // This visitor is made on the first call and kept; the other visitors are assigned from
        // outside.
        if (forwardHandler == null) {
            forwardHandler = new CountingVisitor();
        }
        return forwardHandler;
    }
}
