/*
 * Hands out consecutive (word, bit) slots, first for a collection and later through register for
 * unseen elements, shared by all sets of one owner. LinkedBitSet keeps words plus a parallel links
 * array, where links[i] names the next non-zero word after word i, or 0 if none follows; word 0
 * always heads the chain, which is why 0 can end it. Updates go through relink to keep links
 * right, and iteration, andNot and orWith follow the chain to skip zero words.
 */
package app.sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LinkedIndexSet<E> {
    public final IndexedList<int[], E> index = new IndexedList<>(); // int[]{word index, word bit}
    /**
     * Word and bit of the last slot handed out; for an empty collection both stay -1, which
     * register reads as a cue to start a new word.
     */
    public int lastWord;
    public int lastMask;

    public static final class LinkedBitSet<E> implements Iterable<E> {
        public static final LinkedBitSet[] EMPTY_ARRAY = new LinkedBitSet[0];
        public final LinkedIndexSet<E> owner;
        public final IndexedList<int[], E> index;
        public int[] words;
        public int[] links;

        public LinkedBitSet(LinkedIndexSet<E> parent) {
            this.owner = parent;
            this.index = parent.index;
            // Sized to the words that exist now, length 0 for an empty owner; slots registered
            // later lie beyond and are reached through growTo.
            this.words = new int[parent.lastWord + 1];
            this.links = new int[this.words.length];
        }

        public LinkedBitSet(LinkedIndexSet<E> passedParent, int[] words, int[] links) {
            this.owner = passedParent;
            this.index = passedParent.index;
            this.words = words;
            this.links = links;
        }

        @Override
        public String toString() {
            return this.toSet().toString();
        }

        public Set<E> toSet() {
            Set<E> result = new HashSet<>();
            int[] w = this.words;
            int n = w.length * Integer.SIZE;

            // Stops at the smaller of bit capacity and index size, since the words can hold more
            // bits than there are slots and the index can hold slots past the words.
            for (int i = (n > index.size() ? index.size() : n) - 1; i >= 0; --i) {
                int[] pack = this.index.get(i);
                if ((w[pack[0]] & pack[1]) != 0)
                    result.add(this.index.keyAt(i));
            }
            return result;
        }

        @Override
        public Iterator<E> iterator() {
            return new LinkedIndexSet.LinkedIterator<>(this);
        }

        public void add(E e) {
            int[] i = this.index.getByKey(e), w;
            // An unseen element gets a new slot in the owner, visible to every set of that owner;
            // remove3 and contains do the same, so even a test grows the index.
            if (i == null) {
                i = register(this.owner, e);
            }

            if (i[0] >= this.words.length) {
                growTo(i[0]);
            }
            w = this.words;
            w[i[0]] |= i[1];
            // Earlier words that shared this word's link now point here; if the word was already
            // non-zero, the word below already points here, so relink stops at once.
            relink(this.links, i[0], this.links[i[0]], i[0]);
        }

        public void remove3(E e) {
            int[] i = this.index.getByKey(e), w;
            if (i == null) {
                i = register(this.owner, e);
            }

            if (i[0] < (w = this.words).length) {
                w[i[0]] &= ~i[1];

                if (w[i[0]] == 0) {
                    // The emptied word leaves the chain: links that led to it now lead to its
                    // successor.
                    relink(this.links, i[0], i[0], this.links[i[0]]);
                }
            }
        }

        public boolean contains(E e) {
            int[] i = this.index.getByKey(e), w;
            if (i == null) {
                i = register(this.owner, e);
            }

            return i[0] < (w = this.words).length && (w[i[0]] & i[1]) != 0;
        }

        public void andNot(LinkedIndexSet.LinkedBitSet<E> o) {
            int[] nw = o.words, w = this.words;
            int i = 0, len = Math.min(nw.length, w.length);

            // Visits only words on this set's chain; relink never changes links[i] itself, so
            // reading it afterwards still moves to the next non-zero word.
            while (i < len) {
                w[i] &= ~nw[i];
                if (w[i] == 0) {
                    relink(this.links, i, i, this.links[i]);
                }

                if ((i = this.links[i]) == 0) {
                    break;
                }
            }
        }

        // Points the links before 'from' that lead to oldtrgt at newtrgt instead.
        public static void relink(int[] links, int from, int oldtrgt, int newtrgt) {
            // Only the unbroken run just below from is rewritten: the zero words between two
            // non-zero words and the non-zero word before them share one link, so the first
            // mismatch ends the run. Example: links {3,3,3,0}, from 1, old 3, new 1 gives
            // {1,3,3,0}.
            for (int i = from - 1; i >= 0; --i) {
                if (links[i] == oldtrgt) {
                    links[i] = newtrgt;
                } else {
                    break;
                }
            }
        }

        public void orWith(LinkedIndexSet.LinkedBitSet<E> other) {
            int[] nw = other.words, nl = other.links, w = this.words;
            int i = 0, len = w.length;
            if (nw.length == 0) {
                return;
            }
            do {
                if (i >= len) {
                    // Grows to the other's length so every word on its chain fits.
                    w = this.growTo(nw.length - 1);
                }
                boolean wasZero = w[i] == 0;
                w[i] |= nw[i];

                // Only a word turning non-zero joins the chain; its own link already names the
                // next non-zero word, so it stays.
                if (wasZero) {
                    relink(this.links, i, this.links[i], i);
                }

                i = nl[i];
            } while (i != 0);
        }

        public boolean isEmpty() {
            int[] w = this.words;
            if (w.length == 0) {
                return true;
            } else {
                return this.links[0] == 0 && w[0] == 0;
            }
        }

        public final int[] growTo(int index) {
            // Doubles from max(length, 1) until index fits: length 3, index 5 gives 6; length 0,
            // index 0 gives 1. New words and links are 0, which fits because new words are empty
            // and old links of 0 already meant no later non-zero word.
            int len = this.words.length;
            if (len == 0) {
                ++len;
            }

            while (len <= index) {
                len <<= 1;
            }

            this.words = Arrays.copyOf(this.words, len);
            this.links = Arrays.copyOf(this.links, len);
            return this.words;
        }

        // 0 for no element, 1 for exactly one, 2 for more
        public int cardinalityClass() {
            int[] w = this.words;
            boolean zeroCard = true;

            for (int card, i = w.length - 1; i >= 0; --i) {
                if ((card = w[i]) != 0) {
                    if (!zeroCard) {
                        return 2;
                    }

                    // card-1 & card clears the lowest set bit, so a non-zero result means two bits
                    // in one word: 6&5 = 4 gives 2, 4&3 = 0 leaves one.
                    if ((card - 1 & card) != 0) {
                        return 2;
                    }
                    zeroCard = false;
                }
            }
            return zeroCard ? 0 : 1;
        }

        public LinkedIndexSet.LinkedBitSet<E> copy() {
            return new LinkedIndexSet.LinkedBitSet<>(this.owner, this.words.clone(), this.links.clone());
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if (!(obj instanceof LinkedIndexSet.LinkedBitSet)) {
                return false;
            }

            int[] slimw = ((LinkedIndexSet.LinkedBitSet<?>) obj).words;
            int[] nicew = this.words;
            // Puts the longer array in nicew so sets whose lengths differ, as after growTo, still
            // compare equal when the extra words are zero.
            if (nicew.length <= slimw.length) {
                int[] t = nicew;
                nicew = slimw;
                slimw = t;
            }

            for (int i = slimw.length - 1; i >= 0; --i) {
                if (slimw[i] != nicew[i]) {
                    return false;
                }
            }

            for (int i = nicew.length - 1; i >= slimw.length; --i) {
                if (nicew[i] != 0) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Trailing zero words are ignored, matching equals.
            int[] w = this.words;
            int end = w.length;
            while (end > 0 && w[end - 1] == 0) {
                --end;
            }
            int h = 1;
            for (int i = 0; i < end; ++i) {
                h = 31 * h + w[i];
            }
            return h;
        }
    }

    public LinkedIndexSet(Collection<? extends E> from) {
        int word = -1;
        int count = 0;
        int bit = -1;
        for (E e : from) {
            word = count / Integer.SIZE;
            if (count % Integer.SIZE == 0) {
                bit = 1;
            } else {
                bit <<= 1;
            }
            this.index.put(new int[]{word, bit}, e);
            count++;
        }
        this.lastWord = word;
        this.lastMask = bit;
    }

    public static int[] register(LinkedIndexSet owner, Object ele) {
        // -1 for an empty owner and Integer.MIN_VALUE once bit 31 is taken both move to a new word
        // at bit 1; otherwise the next bit of the same word is used, so after 32 elements the 33rd
        // gets word 1, bit 1.
        int mask = owner.lastMask;
        if (mask != -1 && mask != Integer.MIN_VALUE) {
            owner.lastMask = mask << 1;
        } else {
            owner.lastMask = 1;
            owner.lastWord++;
        }
        int[] i = new int[]{owner.lastWord, owner.lastMask};
        owner.index.put(i, ele);
        return i;
    }

    public LinkedIndexSet.LinkedBitSet<E> newBitSet() {
        return new LinkedIndexSet.LinkedBitSet<>(this);
    }

    public static final class LinkedIterator<E> implements Iterator<E> {
        public final IndexedList<int[], E> index;
        public final int[] words;
        public final int[] links;
        public final int size;
        public int last, pointer;

        /**
         * Captures the set's words and links arrays; a later growTo on the set replaces them, so
         * this iterator then neither sees nor changes the set, and size is fixed here too.
         */
        public LinkedIterator(LinkedIndexSet.LinkedBitSet<E> mask) {
            this.last = this.pointer = -1;
            this.index = mask.owner.index;
            this.words = mask.words;
            this.links = mask.links;
            this.size = this.index.size();
        }

        public final int nextSetBit(int pos) {
            int p = pos + 1;
            // >>>5 and &31 split p into word and bit like /32 and %32 for non-negative p; after
            // each word the scan jumps along links and ends when a link is 0.
            int int_pos = p >>> 5;
            int bit_pos = p & 31;

            do {
                if (int_pos >= this.words.length) {
                    return -1;
                }

                int word = this.words[int_pos];
                if (word != 0) {
                    int shifted = word >>> bit_pos;
                    for (; bit_pos < Integer.SIZE; ++bit_pos) {
                        if ((shifted & 1) != 0) {
                            return (int_pos << 5) + bit_pos;
                        }
                        shifted >>>= 1;
                    }
                }
                bit_pos = 0;
                int_pos = this.links[int_pos];
            } while (int_pos != 0);
            return -1;
        }

        @Override
        public boolean hasNext() {
            return (this.pointer = this.nextSetBit(this.last)) >= 0;
        }

        @Override
        public E next() {
            if ((this.last = this.pointer < 0 ? this.nextSetBit(this.last) : this.pointer) == -1) {
                this.last = this.size;
            }
            this.pointer = -1;
            return this.last < this.size ? this.index.keyAt(this.last) : null;
        }

        @Override
        public void remove() {
            int[] c = this.index.get(this.last);
            this.words[c[0]] &= ~c[1];
            // An emptied word is unlinked so the chain stays valid; the scan's next jump reads
            // links of that word, which relink leaves unchanged.
            if (this.words[c[0]] == 0) {
                LinkedIndexSet.LinkedBitSet.relink(this.links, c[0], c[0], this.links[c[0]]);
            }
        }
    }
}
