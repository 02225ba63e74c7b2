package app.concurrent;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import q5.Symbol;

/**
 * _state packs head in bits 0-29, tail in bits 30-59, frozen in bit 60 and closed in bit 61. A
 * frozen segment is replaced by a copy with double the capacity.
 */
public final class RingSegment<E> {

    private static short[] encodedTable = {4144, 4135, 4143, 4141, 4148, 4135, 4157, 4132, 4144, 4141, 4152, 4135, 4140, 6802, 6819, 6824, 6837, 6841, 7697, 7741, 7738, 7727, 7738, 7723, 6603, 6624, 6637, 6635, 6627, 6568, 6638, 6633, 6625, 6628, 6637, 6636, 6566};

    /** Placeholder for a slot that was still empty when the segment was copied. */
    public static final class IndexMarker {
        public final int index;

        public IndexMarker (int index) {
            this.index = index;
        }
    }


    public final int capacity; // current size of the array (always a power of two)
    public final int mask;
    public final boolean single;
    public volatile Object _next;
    public volatile long _state;
    public AtomicReferenceArray array;

    public static final AtomicReferenceFieldUpdater nextUpdater = AtomicReferenceFieldUpdater.newUpdater(RingSegment.class, Object.class, decodeTable(13, 18, 6861));
    public static final AtomicLongFieldUpdater stateUpdater = AtomicLongFieldUpdater.newUpdater(RingSegment.class, decodeTable(18, 24, 7758));
    /**
     * Returned by dequeue() when the segment is frozen, telling the caller to move to the
     * successor.
     */
    public static final Symbol CLOSED = new Symbol(decodeTable(0, 13, 4194), 1);



    public RingSegment(int capacity, boolean single) {
        this.capacity = capacity;
        this.single = single;
        mask = capacity - 1;
        _next = null;
        _state = 0;
        array =  new AtomicReferenceArray(capacity);
        // Capacity must be a power of two with a 30-bit mask: 8 gives mask 7 and 8 & 7 == 0, while
        // 12 gives 12 & 11 == 8 and throws.
        if (!(mask <= MAX_VALUE && (capacity & mask) == 0)) {
            throw new IllegalStateException(decodeTable(24, 37, 6536));
        }
    }

    private static String decodeTable(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedTable[start + i] ^ key);

        }
        return new String(chars);
    }

    /**
     * Returns true if the segment is closed now or already was; returns false if it is frozen, and
     * the caller must then close the successor.
     */
    public final boolean close() {
		long state;
		while(true) {
        state = _state;
        if ((state & CLOSED_MASK) != 0L) {
			return true;
		}
        if ((state & FROZEN_MASK) != 0L) {
			return false;
		}
        if (stateUpdater.compareAndSet(this, state, state | CLOSED_MASK)) {
			return true;
		}
        }
    }

    public final boolean isEmpty() {
		long state = _state;
		int head = (int) ((state & HEAD_MASK) >> HEAD_SHIFT);
		int tail = (int) ((state & TAIL_MASK) >> TAIL_SHIFT);


		return head == tail;
    }

    /**
     * The segment is frozen before copying so enqueue and dequeue stop moving head and tail here.
     */
    public final RingSegment<E> getOrCreateNext() {
		long state;
        // identify the next segment: either read existing or create a new one
		while (true) {
			state = _state;

			if ((state & FROZEN_MASK) == 0L ){
				if (stateUpdater.compareAndSet(this, state, state | FROZEN_MASK)) {
					break;
				}
			} else {
				break;
			}
		}

        RingSegment<E> next;
        while(true) {
			next = (RingSegment<E>) _next;
			if (next != null) {
				break;
			}
			// Counters keep their values and only the slot changes: head 9 sits in slot 1 of 8
			// slots but in slot 9 of 16.
			RingSegment<E> newNext = new RingSegment<>(capacity * 2, single);
			int head = (int) ((state & HEAD_MASK) >> HEAD_SHIFT);
			int tail = (int) ((state & TAIL_MASK) >> TAIL_SHIFT);

			while ((head & mask) != (tail & mask)) {
				Object el = array.get(head & mask);
				if (el == null) {
					// A slot whose tail was claimed but not yet written gets a marker carrying its
					// counter, so the late writer can find it in the copy.
					el = new IndexMarker(head);
				}
				newNext.array.set(newNext.mask & head, el);
				head++;
			}
			// The copy takes over head, tail and the closed bit, but not the frozen bit.
			newNext._state = state & ~FROZEN_MASK;
			// publish the copy unless another thread already did, then read _next again
			nextUpdater.compareAndSet(this, null, newNext);
		}
		// Only the first CAS on _next takes effect, so every caller gets the same successor.
		return next;
    }

    public final Object dequeue() {
		long newHead;
		Object value;
		while(true) {
			long state = _state;
			if ((state & FROZEN_MASK) != 0L) {
				return CLOSED;
			}
			int head = (int) ((state & HEAD_MASK) >> HEAD_SHIFT);
			int tail = (int) ((state & TAIL_MASK) >> TAIL_SHIFT);
			// An empty segment returns null, not CLOSED.
			if ((head & mask) == (tail & mask)) {
				return null;
			}

			value = array.get(head & mask);
			if (value == null) {
				// some thread is trying to perform enqueue and just ahead of it on the same index
				if (this.single) {
					// in single mode, report the queue as empty for now
					return null;
				}
				// sync with enqueue and start over
				continue;
			}


			if (value instanceof IndexMarker) {
				// a placeholder from a copied segment: the element is not written yet
				return null;
			}

			// The head counter wraps at MAX_VALUE, as the tail counter does.
			newHead = (long) (head + 1 & MAX_VALUE) << HEAD_SHIFT;
			if (stateUpdater.compareAndSet(this, state, state & ~HEAD_MASK | newHead)) {
				// The slot is cleared after the head moves so enqueue's non-null check sees it as
				// free.
				array.set(mask & head, null);
				return value;
			}
			if (this.single) {
				break;
			}
		}

		// the state changed meanwhile: move the head on the first segment that is not frozen
		RingSegment<E> cur = this;
		while (true) {
			long state = cur._state;
			int head = (int) ((state & HEAD_MASK) >> HEAD_SHIFT);

			if ((state & FROZEN_MASK) != 0L) {
				// The element was copied into the successor, so the head is advanced there
				// instead.
				cur = cur.getOrCreateNext();
			} else {

				if (!stateUpdater.compareAndSet(cur, state, state & ~HEAD_MASK | newHead)) {
					continue;
				}
				cur.array.set(cur.mask & head, null);
				cur = null;
			}

			if (cur == null) {
				return value;
			}
		}
	}


	/** Returns 0 when the element was added, 1 when the segment is frozen or full, 2 when it is closed. */


	public final int enqueue(E element) {

		while (true) {
			long state = _state;

			if ((state & (FROZEN_MASK | CLOSED_MASK)) != 0L) {
				return (state & CLOSED_MASK) != 0L ? 2 : 1; // closed -> 2, frozen -> 1
			}

			int tail = (int) ((state & TAIL_MASK) >> TAIL_SHIFT);
			int head = (int) ((state & HEAD_MASK) >> HEAD_SHIFT);

			// Full when tail + 2 reaches head, e.g. capacity 8 with head 0 and tail 6, so at most
			// capacity - 2 elements are held.
			if (((tail + 2) & mask) == (head & mask)) {
				return 1; // Check queue full -> need to allocate new
			}

			// A slot not yet cleared by dequeue: segments of 1024+ slots that are at most half
			// full retry; otherwise the caller moves to a new segment.
			if (!single && array.get(tail & mask) != null) {
				if (capacity >= 1024 && ((tail - head) & MAX_VALUE) <= (capacity >> 1)) {
					continue;
				}
				return 1;
			}

			int lastRotation = tail + 1 & MAX_VALUE;

			long newValue = (state & ~TAIL_MASK) | ((long) lastRotation << TAIL_SHIFT);
			if (stateUpdater.compareAndSet(this, state, newValue)) {
				// The element is written only after the tail is claimed, so readers may briefly
				// see null or a marker at this slot.
				array.set(tail & mask, element);

				RingSegment<E> cur = this;
				// If the segment froze before the write, each successor that holds this tail's
				// marker gets the element; the walk stops at the first one that does not.
				while ((cur._state & FROZEN_MASK) != 0L) {
					cur = cur.getOrCreateNext();
					Object el = cur.array.get(cur.mask & tail);
					IndexMarker marker = null;
					if (el instanceof IndexMarker && ((IndexMarker) el).index == tail) {
						marker = (IndexMarker) el;
					}
					if (marker != null) {
						cur.array.set(cur.mask & tail, element);
						continue;
					} else {
						return 0;
					}

				}
				return 0;
			}
		}
	}


    /**
     * Head and tail are 30-bit counters; this masks their arithmetic.
     */
    static final int MAX_VALUE = 0x3fffffff;
    /**
     * The flag bits sit above the tail field at bits 30-59 and never overlap it.
     */
    private static final int FROZEN_SHIFT = 60;
    private static final long FROZEN_MASK = 0x1L << FROZEN_SHIFT;
    private static final int CLOSED_SHIFT = FROZEN_SHIFT + 1;
    private static final long CLOSED_MASK = 0x1L << CLOSED_SHIFT;
    static final int HEAD_SHIFT = 0;
    static final long HEAD_MASK = 0x3fffffffL << HEAD_SHIFT;
    static final int TAIL_SHIFT = 30;
    static final long TAIL_MASK = 0x3fffffffL << TAIL_SHIFT;


}
