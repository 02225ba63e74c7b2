/*
 * A queue that keeps its live ring segment in _cur and moves to a larger successor segment
 * whenever the current one reports that it is frozen or full. offer, poll and close each read
 * _cur, work on that segment, and on a frozen result swing _cur forward with a compare-and-set
 * through curUpdater before retrying. A thread that loses that race simply rereads the segment the
 * winner installed. size reads head and tail from the live segment's packed state word without
 * locking.
 */
package app.concurrent;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class ConcurrentQueue<E> {

    private static short[] encodedTable = {10450, 10478, 10488, 10495};
    public static final AtomicReferenceFieldUpdater curUpdater = AtomicReferenceFieldUpdater.newUpdater(ConcurrentQueue.class, Object.class, decodeTable(0, 4, 10381));
    public volatile Object _cur;

    private static String decodeTable(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedTable[start + i] ^ key);

        }
        return new String(chars);
    }

    public final int size() {
        long state = ((RingSegment)_cur)._state;
        int head = (int) ((state & RingSegment.HEAD_MASK) >> RingSegment.HEAD_SHIFT);
        int tail = (int) ((state & RingSegment.TAIL_MASK) >> RingSegment.TAIL_SHIFT);

        // Masking with MAX_VALUE keeps the count right after tail wraps past the 30-bit limit:
        // head 0x3ffffffe and tail 1 give 3.
        return (tail - head) & RingSegment.MAX_VALUE;
    }

    public ConcurrentQueue(boolean single) {
        // Starts at capacity 8, a power of two, which the RingSegment constructor requires.
        _cur = new RingSegment<E>(8, single);
    }

    public final boolean offer(E element) {
        while (true) { // lock-free loop on cur
            RingSegment<E> cur = (RingSegment<E>) _cur; // read current ring
            // enqueue answers 0 when the element was stored, 1 when the segment is frozen or full,
            // and 2 when it is closed.
            int x =  cur.enqueue(element);
            switch (x) {
                case 0: return true;
                case 1:
                    RingSegment next = cur.getOrCreateNext();
                    // The CAS result is ignored on purpose: if another thread already advanced
                    // _cur, the loop rereads it and retries there.
                    curUpdater.compareAndSet(this, cur, next);
                    break;
                case 2: return false;

            }
        }
    }

    public final void close() {
        while(true) {
            RingSegment<E> cur = (RingSegment<E>) _cur;
            if (cur.close()) {
                return;
            }
            // cur.close() fails only on a frozen segment, so the closed flag is retried on the
            // successor until it lands on a live segment.
            curUpdater.compareAndSet(this, cur, cur.getOrCreateNext());
        }
    }

    public final E poll () {
        while (true) {
            RingSegment<E> cur = (RingSegment<E>) _cur;
            Object res = cur.dequeue();
            // CLOSED here means the segment is frozen, not that the queue is closed; null means
            // empty and goes straight back to the caller.
            if (res != RingSegment.CLOSED) {
                return (E) res;
            }
            curUpdater.compareAndSet(this, cur, cur.getOrCreateNext());
        }
    }
}
