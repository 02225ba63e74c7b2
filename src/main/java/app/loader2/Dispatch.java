/*
 * Binds a callback to one value, so the pair can be queued as a Runnable and invoked later on
 * whichever thread runs it.
 */
package app.loader2;

import app.text3.Function1;

/**
 * Hands one value to a callback; posted to the main thread's handler by the loading tasks.
 */
public final class Dispatch implements Runnable {
    public final Function1 callback;
    public final Object value;

    public Dispatch(Function1 callback, Object value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // The value is passed unchanged; an exception from the callback propagates to that thread.
        callback.invoke(value);
    }
}
