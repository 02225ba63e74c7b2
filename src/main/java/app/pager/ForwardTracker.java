/*
 * A CountingVisitor bound to the run's CallbackHolder that reports a direction of -1.
 */
package app.pager;

import app.writer.CountingVisitor;

/**
 * Counter for a walk read backwards (from the end of an earlier section): there block ends open
 * and block starts close.
 */
public class ForwardTracker extends CountingVisitor {
    public final CallbackHolder holder;

    public ForwardTracker(CallbackHolder holder) {
        this.holder = holder;
    }

    @Override
    public int direction() {
        return -1;
    }
}
