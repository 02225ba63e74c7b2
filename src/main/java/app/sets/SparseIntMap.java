/*
 * Maps int keys to LinkedIndexSet.LinkedBitSet values through three sparse arrays, one per key
 * range, where a key's slot is its offset within that range. Each array has a parallel links array
 * that chains the occupied slots in ascending order from slot 0. Because of these chains,
 * intersect, subtract, addAll and copy visit only occupied slots instead of scanning every index.
 * put and the removal paths keep the chains valid through relinkPrevious, and size counts occupied
 * slots across all three arrays. The set operations change this map in place, slot by slot,
 * against the matching bucket of another map.
 */
package app.sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SparseIntMap
{
    /**
     * Character codes that decodeString reads for the text fragments of toString.
     */
    private static short[] encodedChars = new short[] { 18928, 30233, 30318, 30306, 29582, 29640 };

    // Bucket 0 holds keys below 10000, bucket 1 keys from 10000 on, bucket 2 negative keys.
    public final LinkedIndexSet.LinkedBitSet[][] buckets = new LinkedIndexSet.LinkedBitSet[3][];

    // Per bucket, the index of the next occupied slot after each slot; 0 ends the chain.
    public final int[][] links = new int[3][];

    /**
     * Number of non-null slots across all buckets; every path that fills or empties a slot changes
     * it by one.
     */
    public int size;

    /**
     * Keeps only keys present in both maps, and for each only the bits set in both sets; slots
     * whose set becomes empty or has no counterpart are removed. The walk starts at slot 0 and
     * follows links, which is why the slot may be null.
     */
    public void intersect(SparseIntMap other)
    {
        for (int bucket = 2; bucket >= 0; bucket--)
        {
            LinkedIndexSet.LinkedBitSet[] bitSets = this.buckets[bucket];
            final int length = bitSets.length;
            if (length != 0)
            {
                final LinkedIndexSet.LinkedBitSet[] otherBitSets = other.buckets[bucket];
                final int[] links = this.links[bucket];
                int index = 0;
                while (true)
                {
                    LinkedIndexSet.LinkedBitSet bitSet = bitSets[index];
                    if (bitSet != null)
                    {
                        LinkedIndexSet.LinkedBitSet otherBitSet;
                        if(index < otherBitSets.length)
                        {
                            otherBitSet = otherBitSets[index];
                        }
                        else
                        {
                            otherBitSet = null;
                        }

                        if (otherBitSet != null)
                        {
                            final int[] otherWords = otherBitSet.words;
                            final int[] words = bitSet.words;
                            // ANDs the overlapping words, then clears the words beyond the other
                            // set's length, since they have no partner bits. Example: 4 words
                            // against 2 leaves words 2 and 3 zeroed.
                            final int common = Math.min(otherWords.length, words.length);
                            for (int i = common - 1; i >= 0; --i)
                            {
                                words[i] &= otherWords[i];
                            }
                            int wordIndex = words.length;
                            while (--wordIndex >= common)
                            {
                                words[wordIndex] = 0;
                            }

                            // Rebuild the chain that points each word to the next non-empty one.
                            int chainIndex = bitSet.words.length;
                            // Scanning from the highest word down, each word's link becomes the
                            // nearest non-zero word above it, with 0 meaning none.
                            int nextWord = 0;
                            while (--chainIndex >= 0)
                            {
                                bitSet.links[chainIndex] = nextWord;
                                if (bitSet.words[chainIndex] != 0)
                                {
                                    nextWord = chainIndex;
                                }
                            }
                        }

                        // Removing a slot relinks the earlier slots that pointed to it onto its
                        // successor; links[index] itself is left alone, so the walk can still
                        // continue from here.
                        if (otherBitSet == null || bitSet.isEmpty())
                        {
                            bitSets[index] = null;
                            --this.size;
                            relinkPrevious(links, index, index, links[index]);
                        }
                    }
                    final int next = links[index];
                    if (next == 0)
                    {
                        break;
                    }
                    index = next;
                }
            }
        }
    }

    /**
     * Maps keys to slots: put(10005) uses bucket 1 slot 5, put(-3) uses bucket 2 slot 3, and
     * put(42) uses bucket 0 slot 42. The bucket grows when the slot lies past its end.
     */
    public void put(int key, LinkedIndexSet.LinkedBitSet<Integer> set)
    {
        int bucket;
        if (key < 0)
        {
            bucket = 2;
            key = -key;
        }
        else if (key >= 10000)
        {
            bucket = 1;
            key -= 10000;
        }
        else
        {
            bucket = 0;
        }
        LinkedIndexSet.LinkedBitSet[] bitSets = this.buckets[bucket];
        if (key >= bitSets.length)
        {
            bitSets = this.grow(bucket, key + 1, false);
        }
        final LinkedIndexSet.LinkedBitSet<Integer> previous = bitSets[key];
        bitSets[key] = set;
        final int[] array = this.links[bucket];
        // Only a newly filled slot changes size and the chain: earlier slots that skipped past
        // this one to array[key] are redirected to key. Example: with slots 0 and 5 occupied,
        // slots 0 to 4 link to 5; putting slot 3 relinks slots 0 to 2 to 3, while slot 3 keeps 5.
        if (previous == null)
        {
            ++this.size;
            relinkPrevious(array, key, array[key], key);
        }
    }

    public SparseIntMap()
    {
        // Starts every bucket with the shared empty slot and link arrays.
        this(true);
    }

    /**
     * Copies the slot and link arrays but shares the LinkedBitSet objects with the source, so a
     * change to a set through one map shows in the other; copy() duplicates the sets instead.
     */
    public SparseIntMap(final SparseIntMap sparseIntMap)
    {
        for (int bucket = 2; bucket >= 0; --bucket)
        {
            final LinkedIndexSet.LinkedBitSet[] bitSets = sparseIntMap.buckets[bucket];
            final int[] array = sparseIntMap.links[bucket];
            final int length = bitSets.length;
            LinkedIndexSet.LinkedBitSet[] bitSets2 = new LinkedIndexSet.LinkedBitSet[length];
            int[] array2 = new int[length];
            System.arraycopy(bitSets, 0, bitSets2, 0, length);
            System.arraycopy(array, 0, array2, 0, length);
            this.buckets[bucket] = bitSets2;
            this.links[bucket] = array2;
            this.size = sparseIntMap.size;
        }
    }

    /**
     * With initialize false, buckets and links stay null, so each bucket must be assigned before
     * use, as copy() does.
     */
    public SparseIntMap(final boolean initialize)
    {
        if (initialize)
        {
            for (int i = 2; i >= 0; --i)
            {
                this.buckets[i] = LinkedIndexSet.LinkedBitSet.EMPTY_ARRAY;
                this.links[i] = Utils.EMPTY_INTS;
            }
        }
    }

    // Redirects the slots before the given index whose link is oldNext to newNext.
    public static void relinkPrevious(final int[] links, int index, final int oldNext, final int newNext)
    {
        // The run of slots pointing to oldNext ends at the previous occupied slot, whose own link
        // is included; slots before that point at it or earlier, so the walk stops at the first
        // mismatch.
        while (--index >= 0 && links[index] == oldNext)
        {
            links[index] = newNext;
        }
    }

    /**
     * Builds a string by XOR-ing each entry of encodedChars in [start, end) with key and narrowing
     * the result to char.
     */
    private static String decodeString(int start, int end, int key)
    {
        char[] chars = new char[end - start];

        for(int i = 0; i < end - start; i++)
        {
            char chr = (char)(encodedChars[start + i] ^ key);
            chars[i] = chr;
        }

        return new String(chars);
    }

    /**
     * Removes from each of this map's sets the bits set in the other map's set under the same key,
     * and drops slots that become empty.
     */
    public void subtract(SparseIntMap other)
    {
        for (int bucket = 2; bucket >= 0; bucket--)
        {
            LinkedIndexSet.LinkedBitSet[] bitSets = this.buckets[bucket];
            final int length = bitSets.length;
            if (length != 0)
            {
                final LinkedIndexSet.LinkedBitSet[] otherBitSets = other.buckets[bucket];
                final int[] links = this.links[bucket];
                int index = 0;
                while (true)
                {
                    final LinkedIndexSet.LinkedBitSet bitSet = bitSets[index];

                    if (bitSet != null)
                    {
                        // Slots are visited in ascending order, so once one lies beyond the other
                        // bucket's length, every later one does too and the bucket is finished.
                        if(index >= otherBitSets.length) break;
                        
                        final LinkedIndexSet.LinkedBitSet otherBitSet = otherBitSets[index];

                        if (otherBitSet != null)
                        {
                            bitSet.andNot(otherBitSet);


                            if (bitSet.isEmpty())
                            {
                                bitSets[index] = null;
                                --this.size;
                                relinkPrevious(links, index, index, links[index]);
                            }
                        }
                    }

                    final int next = links[index];
                    if (next == 0) break;
                    index = next;

                }
            }
        }
    }

    /**
     * A key is present when a non-null set is stored in its slot.
     */
    public boolean containsKey(final int n)
    {
        return this.get(n) != null;
    }
    
    /**
     * Copies both arrays into new ones of the requested size; unless exact, the size is at least
     * two thirds of the old length plus one. Example: 9 slots and capacity 10 give minCapacity 7,
     * so 10 slots are made. New link entries start at 0.
     */
    public final LinkedIndexSet.LinkedBitSet[] grow(int bucket, int capacity, final boolean exact)
    {
        LinkedIndexSet.LinkedBitSet[] bitSets = this.buckets[bucket];
        int[] links = this.links[bucket];

        if (!exact)
        {
            int minCapacity = bitSets.length * 2 / 3 + 1;
            if (capacity <= minCapacity)
            {
                capacity = minCapacity;
            }
        }

        LinkedIndexSet.LinkedBitSet[] bitSets2 = new LinkedIndexSet.LinkedBitSet[capacity];
        System.arraycopy(bitSets, 0, bitSets2, 0, bitSets.length);

        int[] links2 = new int[capacity];
        System.arraycopy(links, 0, links2, 0, links.length);

        this.buckets[bucket] = bitSets2;
        this.links[bucket] = links2;

        return bitSets2;
    }

    /**
     * Scans every slot rather than following links and lists buckets 2, 1 and 0 in that order:
     * negative keys by rising magnitude first, then keys from 10000, then keys below 10000. A slot
     * number becomes the key -slot, slot + 10000 or slot.
     */
    public List<Map.Entry<Integer, LinkedIndexSet.LinkedBitSet<Integer>>> entries()
    {
        List<Map.Entry<Integer, LinkedIndexSet.LinkedBitSet<Integer>>> list = new ArrayList<>();

        for (int bucket = 2; bucket >= 0; bucket--)
        {
            LinkedIndexSet.LinkedBitSet[] bitSets = this.buckets[bucket];
            int num = 0;

            for (LinkedIndexSet.LinkedBitSet<Integer> set : bitSets)
            {
                if (set != null)
                {
                    int index = bucket == 1 ? num + 10000 : num;
                    if (bucket == 0)
                    {
                        index = num;
                    }

                    if(bucket == 2) index = -num;

                    LinkedIndexSet.LinkedBitSet<Integer> bitSet = set;
                    final int entryKey = index;
                    list.add(new Map.Entry() {

                        public final Integer key = entryKey;
                        public final LinkedIndexSet.LinkedBitSet<Integer> value = bitSet;

                        @Override
                        public Object getKey() {
                            return this.key;
                        }

                        @Override
                        public Object getValue() {
                            return this.value;
                        }

                        @Override
                        public Object setValue(Object obj) {
                            LinkedIndexSet.LinkedBitSet bitSet = (LinkedIndexSet.LinkedBitSet) obj;
                            return null;
                        }
                    });
                }
                num += 1;
            }
        }
        return list;
    }

    /**
     * Uses the same key-to-slot mapping as put; a slot past the bucket's end counts as absent and
     * returns null.
     */
    public LinkedIndexSet.LinkedBitSet<Integer> get(int key)
    {
        int bucket;
        if (key < 0)
        {
            bucket = 2;
            key = -key;
        }
        else if (key >= 10000)
        {
            bucket = 1;
            key -= 10000;
        }
        else
        {
            bucket = 0;
        }

        final LinkedIndexSet.LinkedBitSet[] bitSets = this.buckets[bucket];

        if (key < bitSets.length)
        {
            return bitSets[key];
        }

        return null;
    }

    /**
     * Deep copy: the link arrays are cloned, and each occupied slot's set, found by walking the
     * chain from slot 0, is duplicated with LinkedBitSet.copy(); empty buckets get the shared
     * empty arrays.
     */
    public SparseIntMap copy()
    {
        SparseIntMap map = new SparseIntMap(false);

        map.size = this.size;

        LinkedIndexSet.LinkedBitSet[][] bitSets = map.buckets;

        int[][] links = map.links;

        for (int bucket = 2; bucket >= 0; --bucket)
        {
            LinkedIndexSet.LinkedBitSet[] bitSets2 = this.buckets[bucket];

            final int length = bitSets2.length;

            if (length > 0)
            {

                final int[] links2 = this.links[bucket];
                final LinkedIndexSet.LinkedBitSet[] copiedBitSets = new LinkedIndexSet.LinkedBitSet[length];
                final int[] copiedLinks = Arrays.copyOf(links2, length);
                bitSets[bucket] = copiedBitSets;
                links[bucket] = copiedLinks;

                int index = 0;
        
                while (true) 
                {
                    final LinkedIndexSet.LinkedBitSet bitSet = bitSets2[index];
                    if (bitSet != null) 
                    {
                        copiedBitSets[index] = bitSet.copy();
                    }
                    
                    final int next = links2[index];
                    index = next;

                    if (next == 0) 
                    {
                        break;
                    }
                    index = next;
                }
            }
            else {
                bitSets[bucket] = LinkedIndexSet.LinkedBitSet.EMPTY_ARRAY;
                links[bucket] = Utils.EMPTY_INTS;
            }
        }

        return map;
    }

    public boolean isEmpty() {
        return this.size == 0;
    }


    /**
     * Empties bucket 2, lowering size once per occupied slot and zeroing every link so the chain
     * starts over; the array keeps its length.
     */
    public void clearNegatives()
    {
        final LinkedIndexSet.LinkedBitSet[] bitSets = this.buckets[2];
        final int[] links = this.links[2];
        for (int i = bitSets.length - 1; i >= 0; i--)
        {
            if (bitSets[i] != null)
            {
                bitSets[i] = null;
                --this.size;
            }
            links[i] = 0;
        }
    }

    /**
     * Walks the other map's chain. Slots missing here receive a copy of the other set and are
     * linked in; slots already present are ORed in place.
     */
    public void addAll(final SparseIntMap sparseIntMap)
    {
        for (int bucket = 2; bucket >= 0; --bucket)
        {
            LinkedIndexSet.LinkedBitSet[] bitSets2 = sparseIntMap.buckets[bucket];
            final int otherLength = bitSets2.length;
            if (otherLength != 0)
            {
                LinkedIndexSet.LinkedBitSet[] bitSets = this.buckets[bucket];
                int[] links = this.links[bucket];
                final int[] links2 = sparseIntMap.links[bucket];
                int index = 0;
                while (true)
                {
                    // Every visited index is below otherLength, so one exact grow to that length
                    // covers the rest of the walk; links is read again because grow replaces the
                    // array.
                    if (index >= bitSets.length)
                    {
                        bitSets = this.grow(bucket, otherLength, true);
                        links = this.links[bucket];
                    }
                    final LinkedIndexSet.LinkedBitSet bitSet = bitSets2[index];
                    if (bitSet != null)
                    {
                        final LinkedIndexSet.LinkedBitSet bitSet2 = bitSets[index];
                        if (bitSet2 == null)
                        {
                            bitSets[index] = bitSet.copy();
                            ++this.size;
                            relinkPrevious(links, index, links[index], index);
                        }
                        else
                        {
                            bitSet2.orWith(bitSet);
                        }
                    }
                    final int next = links2[index];
                    if (next == 0)
                    {
                        break;
                    }
                    index = next;
                }
            }
        }
    }

    /**
     * Joins the entries in entries() order, each as its key, a decoded separator and the set's
     * toSet() text, with a decoded delimiter between entries and decoded opening and closing
     * fragments.
     */
    @Override
    public String toString() 
    {
        StringBuilder stringBuilder = new StringBuilder(decodeString(0, 1, 18827));

        List<Map.Entry<Integer, LinkedIndexSet.LinkedBitSet<Integer>>> entries = entries();

        boolean first = true;
        for (Map.Entry<Integer, LinkedIndexSet.LinkedBitSet<Integer>> entry : entries) 
        {
            if (first) 
            {
                first = false;
            } 
            else 
            {
                stringBuilder.append(decodeString(2, 4, 30274));
            }
            Set<Integer> valueSet = entry.getValue().toSet();
            stringBuilder.append(entry.getKey()).append(decodeString(4, 6, 29619)).append(valueSet.toString()).append(decodeString(1, 2, 30308));
        }
        stringBuilder.append(decodeString(1, 2, 30308));
        return stringBuilder.toString();
    }
}
