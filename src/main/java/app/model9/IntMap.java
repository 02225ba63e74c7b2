/*
 * Keeps one of four shapes in shared untyped fields, picked by the constructor that runs and fixed
 * in kind. For kind 2, keys and values are parallel int arrays whose first size slots stay sorted
 * ascending by key; put appends, overwrites or inserts there, and getOrDefault finds entries
 * through binarySearch. Kinds 0 and 1 hold a text, a size and an optional string or string array
 * that toString prints, and kind 3 links an object to a further IntMap. put and getOrDefault cast
 * to int[], so they need an instance from the capacity constructor.
 */
package app.model9;


// Kind 2 is a sorted int-to-int map; the other kinds reuse the fields for other records.
public class IntMap {
   private static short[] chars = new short[]{16594, 18372, 18376, 18318, 18308, 18313, 18319, 18331, 18389, 23483, 23434, 23432, 23424, 23434, 23436, 23438, 23458, 23429, 23437, 23428, 23440, 23426, 23429, 23455, 23438, 23449, 23429, 23434, 23431, 23461, 23434, 23430, 23438, 23510, 16427, 16423, 16490, 16488, 16483, 16498, 16491, 16482, 16462, 16489, 16481, 16488, 16457, 16486, 16490, 16482, 16500, 16442, 24207, 24237, 24230, 24247, 24238, 24231, 24203, 24236, 24228, 24237, 24249, 24236, 24227, 24239, 24231, 24319, 18088, 18084, 18162, 18145, 18166, 18167, 18157, 18155, 18154, 18105};
   /**
    * Set once by each constructor; toString switches on it to choose the output format.
    */
   public final int kind;
   public Object keys;
   public Object values;
   public int size;

   /**
    * A zero capacity is allowed because put grows to at least one slot; a negative one throws
    * NegativeArraySizeException.
    */
   public IntMap(int capacity) {
      this.kind = 2;
      this.keys = new int[capacity];
      this.values = new int[capacity];
      this.size = 0;
   }

   /**
    * Keeps keys unique and ascending, so a repeated key overwrites its value instead of adding an
    * entry.
    */
   public void put(int key, int value) {
      int count = this.size;
      // Fast path: a key above the current last key goes at the end without a search, e.g. keys
      // [1, 5] and key 9 land at index 2.
      if (count == 0 || key > ((int[])this.keys)[count - 1]) {
         if (count >= ((int[])this.keys).length) {
            // Doubles the arrays when full, e.g. length 4 grows to 8; the max with count + 1 lifts
            // an empty array to length 1.
            int capacity = Math.max(count + 1, ((int[])this.keys).length * 2);
            int[] newKeys = new int[capacity];
            int[] newValues = new int[capacity];
            System.arraycopy(this.keys, 0, newKeys, 0, ((int[])this.keys).length);
            System.arraycopy(this.values, 0, newValues, 0, ((int[])this.values).length);
            this.keys = newKeys;
            this.values = newValues;
         }

         ((int[])this.keys)[count] = key;
         ((int[])this.values)[count] = value;
         this.size = count + 1;
      } else {
         // Only the first count slots are searched, so slots beyond size never count as keys.
         int found = binarySearch((int[])this.keys, 0, count, key);
         if (found >= 0) {
            ((int[])this.values)[found] = value;
         } else {
            // Decoding the insertion point, e.g. keys [1, 5, 9] and key 3 give ~1, so the key goes
            // at index 1.
            int insertAt = ~found;
            int currentSize = this.size;
            if (currentSize >= ((int[])this.keys).length) {
               int capacity = Math.max(currentSize + 1, ((int[])this.keys).length * 2);
               int[] newKeys = new int[capacity];
               int[] newValues = new int[capacity];
               System.arraycopy((int[])this.keys, 0, newKeys, 0, ((int[])this.keys).length);
               System.arraycopy((int[])this.values, 0, newValues, 0, ((int[])this.values).length);
               this.keys = newKeys;
               this.values = newValues;
            }

            // Shifts the entries from insertAt up one slot in both arrays, so the example above
            // becomes [1, 3, 5, 9].
            int moved = this.size - insertAt;
            if (moved != 0) {
               System.arraycopy((int[])this.keys, insertAt, (int[])this.keys, insertAt + 1, moved);
               System.arraycopy((int[])this.values, insertAt, (int[])this.values, insertAt + 1, this.size - insertAt);
            }

            ((int[])this.keys)[insertAt] = key;
            ((int[])this.values)[insertAt] = value;
            ++this.size;
         }
      }
   }

   @Override
   public String toString() {
      int kind = this.kind;
      // These two pieces are shared by both text formats, so they are decoded before the switch.
      String tail = decodeChars(0, 1, 16559);
      String beforeSize = decodeChars(1, 9, 18408);
      StringBuilder builder;
      switch(kind) {
      case 0:
         builder = new StringBuilder();
         builder.append(decodeChars(52, 68, 24258));
         builder.append((String)this.keys);
         builder.append(beforeSize);
         builder.append(this.size);
         // A null extra drops its piece from the output rather than printing null.
         if ((String)this.values != null) {
            builder.append(decodeChars(68, 78, 18052));
            builder.append((String)this.values);
         }

         return builder.append(tail).toString();
      case 1:
         builder = new StringBuilder();
         builder.append(decodeChars(9, 34, 23531));
         builder.append((String)this.keys);
         builder.append(beforeSize);
         builder.append(this.size);
         if ((String[])this.values != null) {
            builder.append(decodeChars(34, 52, 16391));
            builder.append((String[])this.values);
         }

         return builder.append(tail).toString();
      default:
         return super.toString();
      }
   }

   /**
    * Kind 3 keeps a session object and another IntMap, so these instances can link into a chain.
    */
   public IntMap(int size, Object session, IntMap next) {
      this.kind = 3;
      this.size = size;
      this.keys = session;
      this.values = next;
   }

   /**
    * Kind 0 holds a text, a size and at most one extra string.
    */
   public IntMap(String text, int size, String extra) {
      this.kind = 0;
      this.keys = text;
      this.size = size;
      this.values = extra;
   }

   /**
    * Kind 1 holds a text, a size and an array of extra strings.
    */
   public IntMap(String text, int size, String[] extras) {
      this.kind = 1;
      this.keys = text;
      this.size = size;
      this.values = extras;
   }

   // Searches length entries from start; returns the index, or ~insertionPoint when absent.
   public static int binarySearch(int[] array, int start, int length, int target) {
      // From here length is the exclusive end, and everything at or below low is under target
      // while everything from high up to the end is at or above it.
      length += start;
      int low = start - 1;

      int mid;
      int high;
      for(high = length; high - low > 1; high = mid) {
         // When array[mid] is below target, low moves up and high stays put, because mid is set
         // back to high before the loop assigns it; otherwise high drops to mid.
         mid = (high + low) / 2;
         if (array[mid] < target) {
            low = mid;
            mid = high;
         }
      }

      // high still at the end means every searched entry is below target, so the insertion point
      // is the end.
      if (high == length) {
         return ~length;
      } else {
         // Trace: for [1, 5, 9] and target 3, high drops to 1, low rises to 0, and array[1] = 5 is
         // not 3, so ~1 = -2 is returned.
         return array[high] == target ? high : ~high;
      }
   }

   /**
    * Same XOR slice decoding as the other model classes, reading this class's own table.
    */
   private static String decodeChars(int start, int end, int key) {
      char[] decoded = new char[end - start];

      for(int index = 0; index < end - start; ++index) {
         decoded[index] = (char)(chars[start + index] ^ key);
      }

      return new String(decoded);
   }

   /**
    * An absent key returns fallback, e.g. keys [1, 5] with key 3 search to ~1 and yield fallback.
    */
   public int getOrDefault(int key, int fallback) {
      int found = binarySearch((int[])this.keys, 0, this.size, key);
      return found < 0 ? fallback : ((int[])this.values)[found];
   }
}
