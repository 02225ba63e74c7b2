/*
 * Coroutine dispatcher bound to an Android Handler and paired with an immediate variant that
 * shares the same handler and name. The constructor builds the pair: an immediate instance points
 * at itself, while a non-immediate one creates a second instance with isImmediate true and exposes
 * it through getImmediate. Equality and hashing depend only on the handler's identity, so both
 * members of a pair compare equal. toString prefers the dispatcher's own name, then the given
 * name, then the handler's text, and adds a fixed suffix for the immediate variant.
 */
package app.dispatch;

import android.os.Handler;

import coroutines.Dispatcher;

import app.collect2.Utils;

import text.StringUtils;

public final class HandlerContext extends DispatcherBase {
    public final Handler handler;
    public final String name;
    public final boolean isImmediate;
    public volatile HandlerContext _immediate;
    public final HandlerContext immediateDispatcher;

    @Override
    public Dispatcher getImmediate() {
        return immediateDispatcher;
    }

    public HandlerContext(Handler handler, String name, boolean isImmediate) {
        super((Utils)null);
        this.handler = handler;
        this.name = name;
        this.isImmediate = isImmediate;
        // Setting _immediate to this before the null check stops an immediate instance from
        // building another immediate instance, which would otherwise recurse without end.
        this._immediate = isImmediate ? this : null;
        HandlerContext immediate = this._immediate;
        if (immediate == null) {
            immediate = new HandlerContext(this.handler, this.name, true);
            this._immediate = immediate;
        }

        this.immediateDispatcher = immediate;
    }

    private static short[] keys = {
            22338, 22277, 22273, 22273, 22281, 22280, 22277, 22285, 22296, 22281
    };            // Encoded string data

    /**
     * Builds a string by XORing each entry of keys from start up to end (exclusive) with key, so
     * the result has end - start chars.
     */
    private static String decodeChars(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            int val = keys[start + i] ^ key;
            result[i] = (char) val;
        }
        return new String(result);
    }

    @Override
    public boolean equals(Object other) {
        // Handlers are compared by reference, so two contexts over the same handler are equal
        // whatever their name or immediate flag.
        return other instanceof HandlerContext && ((HandlerContext)other).handler == this.handler;
    }

    @Override
    public int hashCode() {
        // identityHashCode of the handler matches the reference comparison in equals.
        return System.identityHashCode(this.handler);
    }


    @Override
    public String toString() {
        String dispatcherName = this.getName();
        if (dispatcherName == null) {

            dispatcherName = this.name;
            if (dispatcherName == null) {
                dispatcherName = this.handler.toString();
            }

            // The suffix is added only on the fallback path; a name returned by getName is used
            // unchanged.
            if (this.isImmediate) {
                dispatcherName = StringUtils.append(dispatcherName, decodeChars(0, 10, 22380));
            }
        }

        return dispatcherName;
    }
}
