/*
 * Adapts a raw Iterable to Sequence by returning the wrapped iterable's own iterator on each call.
 */
package app.collect2;

import app.sequences.Sequence;

import java.util.Iterator;

public final class IterableWrapper implements Sequence<Object> {
    public final Iterable iterable;
    @Override
    public Iterator<Object> iterator() {
        return iterable.iterator();
    }

    public IterableWrapper(Iterable iterable) {
        this.iterable = iterable;
    }
}
