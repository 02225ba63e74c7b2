/*
 * Gives each element of a collection a fixed slot, a word index and a one-bit mask, in iteration
 * order, so element i sits at word i/32, bit i%32. BitMask stores a subset as int words in that
 * layout and shares the owner's index, so masks of one owner combine word by word. IndexedIterator
 * scans set bits and maps each bit position back to an element with keyAt, which works because bit
 * position and slot order coincide.
 */
package app.sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class IndexedBitSet<E> {
    public final IndexedList<int[], E> index = new IndexedList<>(); // int[]{word index, word bit}
    public final int wordCount;

    public IndexedBitSet(Collection<E> from) {
        // One word more than size/32: 40 elements give 2 words, and 32 elements also give 2, with
        // the second left empty.
        this.wordCount = from.size() / Integer.SIZE + 1;
        int i = 0;
        int bit = 1;
        for (E e : from) {
            int word = i / Integer.SIZE;
            // Each new word restarts at bit 1; after bit 1<<31 the shift has produced 0, so this
            // reset is what gives element 32 the slot word 1, bit 1.
            if (i % Integer.SIZE == 0) {
                bit = 1;
            }
            this.index.put(new int[]{word, bit}, e);
            i++;
            bit <<= 1;
        }
    }

    public IndexedBitSet.BitMask<E> newMask() {
        return new IndexedBitSet.BitMask<>(this);
    }

    public static final class BitMask<E> implements Iterable<E> {
        private static final short[] encoded = new short[]{29446, 21789, 30635};
        public final IndexedBitSet<E> owner;
        public final IndexedList<int[], E> index;
        public int[] words;

        public BitMask(IndexedBitSet<E> parent) {
            this.owner = parent;
            this.index = parent.index;
            // Every mask of one owner gets wordCount words; orWith, andWith, andNot and equals
            // index the other mask's words with this mask's length, so both must have equal
            // lengths.
            this.words = new int[this.owner.wordCount];
        }

        @Override
        public String toString() {
            // Walks slots from last to first, so elements print in reverse slot order; the
            // opening, separator and closing text come from decode.
            StringBuilder sb = new StringBuilder(decode(0, 1, 29565));
            int[] w = this.words;
            boolean first = true;
            for (int i = this.index.size() - 1; i >= 0; i--) {
                int[] pack = this.index.get(i);
                if ((w[pack[0]] & pack[1]) != 0) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(decode(1, 2, 21809));
                    }
                    sb.append(this.index.keyAt(i));
                }
            }
            return sb.append(decode(2, 3, 30678)).toString();
        }

        @Override
        public Iterator<E> iterator() {
            return new IndexedBitSet.IndexedIterator<>(this);
        }

        public void add(E e) {
            // Looks up the element's slot and sets its bit; remove2 and contains use the same
            // lookup to clear or test it.
            int[] i = this.index.getByKey(e), w = this.words;
            w[i[0]] |= i[1];
        }

        public void remove2(E e) {
            int[] i = this.index.getByKey(e), w = this.words;
            w[i[0]] &= ~i[1];
        }

        public boolean contains(E e) {
            int[] i = this.index.getByKey(e);
            return (this.words[i[0]] & i[1]) != 0;
        }

        public void orWith(IndexedBitSet.BitMask<E> nmask) {
            int[] nw = nmask.words, w = this.words;

            for (int i = w.length - 1; i >= 0; --i) {
                w[i] |= nw[i];
            }
        }

        public void andWith(IndexedBitSet.BitMask<E> nmask) {
            int[] nw = nmask.words, w = this.words;

            for (int i = w.length - 1; i >= 0; --i) {
                w[i] &= nw[i];
            }
        }

        public void andNot(IndexedBitSet.BitMask<E> nmask) {
            int[] nw = nmask.words, w = this.words;

            for (int i = w.length; --i >= 0; ) {
                w[i] &= ~nw[i];
            }
        }

        public IndexedBitSet.BitMask<E> copy() {
            IndexedBitSet.BitMask<E> newm = new IndexedBitSet.BitMask<>(this.owner);
            newm.words = Arrays.copyOf(this.words, this.words.length);
            return newm;
        }

        public void fillAll() {
            // Needs at least one element. Words below the last element's word become -1, then its
            // word gets every bit up to its own: bit 8 gives (8-1)|8 = 15, four slots, and bit
            // 1<<31 gives MAX_VALUE|MIN_VALUE = -1. Later words keep their value.
            int[] i = this.index.get(this.index.size() - 1);

            for (int wi = i[0] - 1; wi >= 0; --wi) {
                this.words[wi] = -1;
            }

            // every bit up to and including the last element's bit
            this.words[i[0]] = (i[1] - 1) | i[1];
        }

        public boolean isEmpty() {
            int[] w = this.words;
            for (int i = w.length - 1; i >= 0; --i) {
                if (w[i] != 0) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (obj instanceof IndexedBitSet.BitMask) {
                int[] ow = ((IndexedBitSet.BitMask<?>) obj).words, w = this.words;
                for (int i = w.length - 1; i >= 0; --i) {
                    if (w[i] != ow[i]) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        private static String decode(int start, int end, int mask) {
            char[] result = new char[end - start];

            for (int i = 0; i < end - start; i++) {
                result[i] = (char) (encoded[start + i] ^ mask);
            }

            return new String(result);
        }
    }

    /**
     * Holds the mask's words array itself, so remove changes the mask; last is the position last
     * returned and pointer caches the position found by hasNext, -1 when nothing is cached.
     */
    public static final class IndexedIterator<E> implements Iterator<E> {
        public final IndexedList<int[], E> index;
        public final int[] words;
        public final int size;
        public int last, pointer;

        public IndexedIterator(IndexedBitSet.BitMask<E> mask) {
            this.last = this.pointer = -1;
            this.index = mask.owner.index;
            this.size = this.index.size();
            this.words = mask.words;
        }

        /**
         * Returns the first set position after pos, where position = word*32 + bit, or -1 past the
         * last word. From pos 31, p is 32: word 1, bit 0; a zero word skips its remaining 32 -
         * bit_pos positions at once.
         */
        public final int nextSetBit(int pos) {
            int p = pos + 1;
            int int_pos = p / Integer.SIZE;
            int bit_pos = p % Integer.SIZE;

            while (true) {
                int[] w = this.words;
                if (int_pos >= w.length) {
                    return -1;
                }

                int word = w[int_pos];
                if (word != 0) {
                    int shifted = word >>> bit_pos;
                    while (bit_pos < Integer.SIZE) {
                        if ((shifted & 1) != 0) {
                            return p;
                        }
                        shifted >>>= 1;
                        bit_pos++;
                        p++;
                    }
                } else {
                    p += Integer.SIZE - bit_pos;
                }
                bit_pos = 0;
                int_pos++;
            }
        }

        @Override
        public boolean hasNext() {
            return (pointer = nextSetBit(this.last)) >= 0;
        }

        @Override
        public E next() {
            // Uses the position cached by hasNext or searches afresh; with no set bit left, last
            // becomes size and null is returned rather than an exception.
            if ((this.last = this.pointer < 0 ? nextSetBit(this.last) : this.pointer) == -1) {
                this.last = this.size;
            }
            this.pointer = -1;
            return this.last < this.size ? this.index.keyAt(this.last) : null;
        }

        @Override
        public void remove() {
            // Clears the bit of the last returned element; its position equals its slot index, so
            // get(last) gives its word and mask.
            int[] c = this.index.get(this.last);
            this.words[c[0]] &= ~c[1];
        }
    }
}
