/*
 * Keeps one thread's entries in a plain HashMap in front of a parent cache: get checks the local
 * map and then the parent, and put stores locally only when neither holds the key.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The cache of one thread; a miss is looked up in the shared parent.
 */
public final class LabelState<K, V> implements Cache<K, V> {

   public final Cache<K, V> parent;
   private final Map<K, V> map = new HashMap<>();

   public LabelState(Cache<K, V> parent) {
      this.parent = parent;
   }

   @Override
   public V get(K key) {
      V value = this.map.get(key);
      // A key mapped to null reads as missing, so the lookup falls through to the parent.
      if (value == null && this.parent != null) {
         value = this.parent.get(key);
      }
      return value;
   }

   @Override
   public V put(K key, V value) {
      V kept = get(key);
      // A value found in the parent is returned and is not stored in the local map.
      if (kept != null) {
         return kept;
      }
      this.map.put(key, value);
      return value;
   }
}
