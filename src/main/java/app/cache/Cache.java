/*
 * Declares a two-operation cache contract in which put keeps the first value stored for a key.
 */
package app.cache;

/**
 * A cache: get gives the value kept for a key or null; put keeps a value unless one is already
 * kept, and gives back the value kept.
 */
public interface Cache<K, V> {

   V get(K key);

   V put(K key, V value);
}
