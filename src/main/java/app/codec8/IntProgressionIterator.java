/*
 * Walks an IntProgression from first to last. pending says whether a value is left and next holds
 * it; nextIndex hands out next and steps it on, but at last it only clears pending, so step is
 * never added past last and cannot overflow there.
 */
package app.codec8;

import java.util.NoSuchElementException;

import app.collect2.BaseIterator;

public final class IntProgressionIterator extends BaseIterator {
    public final int last;
    public final int step;
    public boolean pending;
    public int next;

    @Override
    public int nextIndex() {
        int value = this.next;
        if (value == this.last) {
            if (!this.pending) {
                throw new NoSuchElementException();
            }

            this.pending = false;
        } else {
            this.next += this.step;
        }

        return value;
    }

    @Override
    public boolean hasNext() {
        return this.pending;
    }

    public IntProgressionIterator(int first, int last, int step) {
        this.last = last;
        boolean hasElements = true;
        // Same emptiness test as IntProgression.isEmpty; an empty run parks next on last with
        // pending false, so the first nextIndex throws.
        if (step > 0 ? first > last : first < last) {
            hasElements = false;
        }

        this.pending = hasElements;

        this.step = step;
        this.next = !this.pending ? this.last  : first;
    }
}
