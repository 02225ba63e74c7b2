/*
 * Wraps a Runnable so that close runs it only on the first call, even when calls race across
 * threads. An AtomicIntegerFieldUpdater swaps the volatile int field to 1 atomically, and only the
 * call that saw the old value 0 runs the action.
 */
package app.collect;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

// getAndSet returns old value, so if old value == 0, this is first call → run
public final class RunOnceCloseable implements ManagedResource {

    private static short[] encoded = {3381};
    public static final AtomicIntegerFieldUpdater<RunOnceCloseable> closedUpdater;
    public final Runnable action;
    // looked up by name through closedUpdater
    public volatile int h;

    static {
        closedUpdater = AtomicIntegerFieldUpdater.newUpdater(RunOnceCloseable.class, decode(0, 1, 3421));
    }

    public RunOnceCloseable(Runnable action, NoOpCloseable marker) {
        this.action = action;
    }

    private static String decode(int start, int end, int xorKey) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char)(encoded[start + i] ^ xorKey);
        }
        return new String(chars);
    }

    @Override
    public void close() {
        // If the action throws, the field is already 1, so the action is not run again.
        if (closedUpdater.getAndSet(this, 1) == 0) {
            action.run();
        }
    }
}
