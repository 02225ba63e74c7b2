/*
 * Stores entries in two ArrayLists that always have equal length. put and get find a key by a
 * linear indexOf using equals, so each takes time in proportion to the size. get returns null both
 * for a missing key and for a key mapped to null.
 */
package l;

import java.util.ArrayList;
import java.util.List;

/**
 * A small map kept as parallel arrays in insertion order: i is its size,
 * h(index) the key and k(index) the value at an index.
 */
public class SimpleArrayMap<K, V> {
    private final List<K> keys;
    private final List<V> values;
    /**
     * Mirrors keys.size(), but it is updated only when put adds a new key; toString iterates up to
     * it.
     */
    public int i;

    public SimpleArrayMap(int capacity) {
        keys = new ArrayList<>(capacity);
        values = new ArrayList<>(capacity);
    }

    public V put(K key, V value) {
        int index = keys.indexOf(key);
        // Replacing an existing key keeps its index and returns the old value; a new key goes to
        // the end and returns null.
        if (index >= 0) return values.set(index, value);
        keys.add(key);
        values.add(value);
        i = keys.size();
        return null;
    }

    public V get(Object key) {
        int index = keys.indexOf(key);
        return index < 0 ? null : values.get(index);
    }

    public K h(int index) {
        return keys.get(index);
    }

    public V k(int index) {
        return values.get(index);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (int index = 0; index < i; index++) {
            if (index > 0) out.append(", ");
            out.append(keys.get(index)).append('=').append(values.get(index));
        }
        return out.append('}').toString();
    }
}
