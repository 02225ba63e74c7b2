/*
 * Holds its entries in one HashMap guarded by the instance lock, so get and put from different
 * threads see one consistent map.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * A cache shared by all threads.
 */
public final class Storage<K, V> implements Cache<K, V> {

   private final Map<K, V> map = new HashMap<>();

   @Override
   public synchronized V get(K key) {
      return this.map.get(key);
   }

   @Override
   public synchronized V put(K key, V value) {
      V kept = this.map.putIfAbsent(key, value);
      // putIfAbsent yields null when the key was absent, so the new value is then reported as the
      // kept one.
      return kept != null ? kept : value;
   }
}
