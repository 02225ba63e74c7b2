/*
 * Keeps an ArrayList of elements together with a parallel keys list and an indexByKey map, so an
 * element can be reached by position or by key. Every add, insert and remove updates all three
 * together. Unkeyed elements get a null entry in keys, and shiftIndices rewrites the map entries
 * of keyed elements whose position moves. Removal by value is rejected, so positional and keyed
 * removal are the only removal paths.
 */
package app.sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class IndexedList<E, K> extends ArrayList<E>
{
    /**
     * Character codes that decodeString reads to build the exception message of remove(Object).
     */
    private static short[] encodedChars = new short[] { -7029, -7030, -7023, -6971, -7028, -7032, -7019, -7031, -7040, -7032, -7040, -7029, -7023, -7040, -7039, -6972 };

    /**
     * Maps each key to its element's current position; insertions and removals keep it in step
     * through shiftIndices.
     */
    public HashMap<K, Integer> indexByKey;

    /**
     * Runs parallel to the element list: keys.get(i) is the key of element i, or null for an
     * element added without a key.
     */
    public ArrayList<K> keys;

    /**
     * Copies the elements through addAll, which pads keys with nulls, then replaces keys and
     * indexByKey with copies of this list's, so the clone's keys match position for position; the
     * element objects themselves are shared.
     */
    @Override
    public IndexedList<E, K> clone() {
        IndexedList<E, K> clone = new IndexedList<>();
        clone.addAll(new ArrayList<>(this));
        clone.indexByKey = new HashMap<>(this.indexByKey);
        clone.keys = new ArrayList<>(this.keys);
        return clone;
    }

    public IndexedList(int size)
    {
        super(size);
        this.keys = new ArrayList<>(size);
        this.indexByKey = new HashMap<>(size);
    }

    public IndexedList()
    {
        this.indexByKey = new HashMap<>();
        this.keys = new ArrayList<>();
    }

    /**
     * Builds a string by XOR-ing each entry of encodedChars in [start, end) with key and narrowing
     * the result to char.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];

        for(int i = 0; i < end - start; i++)
        {
            char chr = (char)(encodedChars[start + i] ^ key);
            chars[i] = chr;
        }

        return new String(chars);
    }

    /**
     * Shifts existing keyed positions from index up by one before recording the new key, so the
     * new entry is not shifted itself. Example: keys [a, b], insert(1, v, c) moves b to 2, then
     * maps c to 1.
     */
    public void insert(int index, E value, K key)
    {
        shiftIndices(index, 1);
        indexByKey.put(key, index);
        super.add(index, value);
        keys.add(index, key);
    }
    /**
     * For a new key, appends and returns null; for an existing key, replaces the element in place
     * and returns the old one, leaving all positions unchanged.
     */
    public E put(E value, K key) 
    {
        Integer curValue = indexByKey.get(key);
        if(curValue == null) 
        {
            addWithKey(value, key);
            return null;
        } 
        else 
        {
            return set(curValue, value);
        }
    }
    /**
     * An absent key makes unboxing the map lookup throw NullPointerException. Keys after the
     * removed slot move down by one before the lists shrink.
     */
    public void removeByKey(K key) 
    {
        int index = indexByKey.get(key);
        shiftIndices(index + 1, -1);
        super.remove(index);
        keys.remove(index);
        indexByKey.remove(key);
    }
    public boolean containsKey(K key) 
    {
        return indexByKey.containsKey(key);
    }

    /**
     * Inserts an unkeyed element: keyed positions from index on move up by one, and a null key
     * keeps keys aligned with the elements.
     */
    @Override
    public void add(int index, E element)
    {
        shiftIndices(index, 1);
        keys.add(index, null);
        super.add(index, element);
    }

    @Override
    public boolean add(E element)
    {
        keys.add(null);
        super.add(element);
        return true;
    }

    /**
     * Pads keys with one null per incoming element before appending, so keys.size() stays equal to
     * size().
     */
    @Override
    public boolean addAll(Collection<? extends E> list) 
    {
        int remaining = list.size();
        while(remaining-- > 0) {
            this.keys.add(null);
        }

        return super.addAll(list);
    }

    @Override
    public void clear() 
    {
        indexByKey.clear();
        keys.clear();
        super.clear();
    }

    public E getLast() {
        return get(size() - 1);
    }

    /**
     * Throws NullPointerException on unboxing when the key is absent, so check containsKey first.
     */
    public int indexOfKey(K key) {
        return indexByKey.get(key);
    }

    /**
     * Pairs keys and elements by iteration order, mapping the i-th key to the old size plus i;
     * both collections need the same size, because keys and elements are appended separately.
     */
    public void addAllWithKeys(Collection<E> list, Collection<K> list2)
    {
        int index = this.size();

        for (Iterator<K> iterator = list2.iterator(); iterator.hasNext(); ++index)
        {
            this.indexByKey.put(iterator.next(), index);
        }
        super.addAll(list);
        this.keys.addAll(list2);
    }

    public K keyAt(int index) {
        return keys.get(index);
    }

    /**
     * Shifts the keys after index down by one, drops the removed key from the map when it is not
     * null, then removes the entry from keys and the element list.
     */
    @Override
    public E remove(int index) 
    {
        shiftIndices(index + 1, -1);
        K key = keys.get(index);
        if(key != null) 
        {
            indexByKey.remove(key);
        }
        keys.remove(index);
        return super.remove(index);
    }

    /**
     * Removal by value always throws, with a message built by decodeString.
     */
    @Override
    public boolean remove(Object o) {
        throw new RuntimeException(decodeString(0, 16, -6939));
    }

    // Moves the stored index of every keyed element from pos onwards by amount.
    public final void shiftIndices(int pos, int amount) 
    {
        // Reads positions from keys, so callers run this before keys itself is inserted into or
        // removed from; null keys are skipped.
        int len = keys.size();

        for(int i = len - 1; i >= pos; i--) 
        {
            K key = keys.get(i);

            if(key != null) 
            {
                indexByKey.put(key, i + amount);
            }
        }
    }
    /**
     * Records the key at the current size, which becomes the new element's index once it is
     * appended.
     */
    public void addWithKey(E elem, K key) 
    {
        indexByKey.put(key, size());
        super.add(elem);
        keys.add(key);
    }

    /**
     * Returns null both for an absent key and for a key whose stored element is null.
     */
    public E getByKey(K key) 
    {
        Integer index = indexByKey.get(key);

        if(index == null) 
        {
            return null;
        }

        return get(index);
    }

}
