/*
 * Combines one shared Storage with one LabelState per thread. Reads go through the calling
 * thread's LabelState, which falls back to the shared level, while writes go straight to the
 * shared level.
 */
package app.cache;

/**
 * A cache with a shared level (put) and a level per thread (labelStates), which also sees the
 * shared level.
 */
public final class ClassMap<K, V> implements Cache<K, V> {

   public final Storage<K, V> shared;
   public final ThreadLocal<LabelState<K, V>> labelStates;

   public ClassMap(Storage<K, V> shared) {
      this.shared = shared;
      // withInitial creates each thread's LabelState lazily, on that thread's first get, with the
      // shared Storage as its parent.
      this.labelStates = ThreadLocal.withInitial(() -> new LabelState<>(shared));
   }

   @Override
   public V get(K key) {
      return this.labelStates.get().get(key);
   }

   @Override
   public V put(K key, V value) {
      return this.shared.put(key, value);
   }
}
