/*
 * Records, for each integer key, the counter value at the moment that key was first added; later
 * additions never overwrite it. Callers move the counter with increment or add between insertions.
 */
package mapping;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import table.parse.IntPairsAttribute;

public class IndexMap {
   
   public static final IndexMap EMPTY = new IndexMap();
   public final Map<Integer, Integer> values;
   public final Set<Integer> keys;
   public int offset;
   public IntPairsAttribute owner;

   public IndexMap() {
      super();
      this.owner = null;
      this.values = new HashMap<>();
      this.keys = new HashSet<>();
   }

   public IndexMap(int offset) {
      this();
      this.offset = offset;
   }

   public void putOffset(int key) {
      // putIfAbsent keeps the earliest offset: with offset 2, putOffset(5) stores 5→2, and after
      // add(3) a second putOffset(5) still leaves 2.
      this.values.putIfAbsent(key, this.offset);
   }

   public void addKeys(Set<Integer> keys) {
      // A null set is ignored.
      if (keys != null) {
         for (Integer key: keys)
            this.putOffset(key);
      }
   }

   public void merge(IndexMap other) {
      // On duplicate keys the entry already here wins over the one from other.
      for (Map.Entry<Integer, Integer> entry: other.values.entrySet())
         this.values.putIfAbsent(entry.getKey(), entry.getValue());
   }

   public void increment() {
      this.offset++;
   }

   public void add(int add) {
      this.offset += add;
   }
}
