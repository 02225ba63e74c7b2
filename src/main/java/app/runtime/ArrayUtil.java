/*
 * Both methods read size() once, then copy from iterator() until either the array is full or the
 * iterator runs out.
 */
package app.runtime;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

/**
 * Collection.toArray for collections that only give size() and iterator().
 */
public final class ArrayUtil {

  private ArrayUtil() {
  }

  public static Object[] toArray(Collection<?> collection) {
    Object[] out = new Object[collection.size()];
    Iterator<?> it = collection.iterator();
    // If the iterator yields fewer items than size() reported, the remaining slots stay null;
    // extra items are left out.
    for (int i = 0; i < out.length && it.hasNext(); i++) {
      out[i] = it.next();
    }
    return out;
  }

  /**
   * Fills array when it is large enough (a null follows the last element when room is left),
   * else a new array of the same component type.
   */
  @SuppressWarnings("unchecked")
  public static <T> T[] toArray(Collection<?> collection, T[] array) {
    int size = collection.size();
    // Example: size 3 with a 5-slot array fills slots 0 to 2 and nulls slot 3. With a 2-slot
    // array, a new 3-slot array of the same component type is made.
    T[] out = array.length >= size ? array
        : (T[]) Array.newInstance(array.getClass().getComponentType(), size);
    Iterator<?> it = collection.iterator();
    for (int i = 0; i < size && it.hasNext(); i++) {
      out[i] = (T) it.next();
    }
    // Only the slot right after the last element is nulled; any slots after it keep whatever they
    // held.
    if (out.length > size) {
      out[size] = null;
    }
    return out;
  }
}
