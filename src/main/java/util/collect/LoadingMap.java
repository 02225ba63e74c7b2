/*
 * Wraps a backing Map and a loader: get fills a missing key from the loader and stores the result,
 * and every other Map method goes straight to the backing map. Only get loads; containsKey, size
 * and the views show just what has already been loaded or put.
 */
package util.collect;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import app.functional.Function2;

public class LoadingMap<X, Y> implements Map<X, Y> {
    /**
     * Stored by reference, not copied, so changes made through this map or through backing appear
     * in both.
     */
    public final Map<X, Y> backing;
    public final Function2<X, Y> loader;

    public LoadingMap(final Map<X, Y> backing, final Function2<X, Y> loader) {
        this.backing = backing;
        this.loader = loader;
    }

    @Override
    public void clear() {
        this.backing.clear();
    }

    @Override
    public boolean containsKey(final Object o) {
        return this.backing.containsKey(o);
    }

    @Override
    public boolean containsValue(final Object o) {
        return this.backing.containsValue(o);
    }

    @Override
    public Set<Entry<X, Y>> entrySet() {
        return this.backing.entrySet();
    }

    // Loads and stores the value for a key that has none yet.
    @Override
    public Y get(final Object o) {
        // A null value counts as absent, so a key stored as null, or one whose loader returns
        // null, is loaded again on every get.
        Object value = this.backing.get(o);
        if (value == null) {
            value = this.loader.apply((X)o);
            this.backing.put((X)o, (Y)value);
        }
        return (Y)value;
    }

    @Override
    public boolean isEmpty() {
        return this.backing.isEmpty();
    }

    @Override
    public Set<X> keySet() {
        return this.backing.keySet();
    }

    @Override
    public Y put(final X x, final Y y) {
        return this.backing.put(x, y);
    }

    @Override
    public void putAll(final Map<? extends X, ? extends Y> map) {
        this.backing.putAll(map);
    }

    @Override
    public Y remove(final Object o) {
        return this.backing.remove(o);
    }

    @Override
    public int size() {
        return this.backing.size();
    }

    @Override
    public Collection<Y> values() {
        return this.backing.values();
    }
}
