/*
 * Keeps one shared zero-length array per component type in ARRAY_CACHE, a ClassMap over a Storage.
 * The static block registers arrays for the eight primitive types through ClassMap.put, and for
 * String, Object and Class through the LabelState from labelStates. getEmptyArray looks types up
 * in that same LabelState. On a miss it creates the array by reflection and stores it there.
 */
package app.util6;

import app.cache.Cache;
import app.cache.ClassMap;
import app.cache.LabelState;
import app.cache.Storage;

import java.lang.reflect.Array;

import app.util8.CoreUtils;

/**
 * Provides shared zero-length arrays, one per component type.
 */
public final class EmptyArrays {
  private static short[] encodedNames = new short[]{556, 549, 556, 548, 556, 551, 573, 541, 560, 569, 556};

  public static final Cache<Class<?>, Object> ARRAY_CACHE;

  /**
   * Of the eleven arrays built in the static block, only this one and EMPTY_OBJECT_ARRAY are also
   * public fields; the rest are reached only through ARRAY_CACHE.
   */
  public static final byte[] EMPTY_BYTE_ARRAY;

  public static final Object[] EMPTY_OBJECT_ARRAY;

  static {
    final boolean[] EMPTY_BOOLEAN_ARRAY = new boolean[0];

    final char[] EMPTY_CHAR_ARRAY = new char[0];

    EMPTY_BYTE_ARRAY = new byte[0];

    final short[] EMPTY_SHORT_ARRAY = new short[0];

    final int[] EMPTY_INT_ARRAY = new int[0];

    final long[] EMPTY_LONG_ARRAY = new long[0];

    final float[] EMPTY_FLOAT_ARRAY = new float[0];

    final double[] EMPTY_DOUBLE_ARRAY = new double[0];

    final String[] EMPTY_STRING_ARRAY = new String[0];

    EMPTY_OBJECT_ARRAY = new Object[0];

    final Class<?>[] EMPTY_CLASS_ARRAY = new Class<?>[0];

    ARRAY_CACHE = new ClassMap<>(new Storage<Class<?>, Object>());

    ((ClassMap) ARRAY_CACHE).put(boolean.class, EMPTY_BOOLEAN_ARRAY);

    ((ClassMap) ARRAY_CACHE).put(char.class, EMPTY_CHAR_ARRAY);

    ((ClassMap) ARRAY_CACHE).put(byte.class, EMPTY_BYTE_ARRAY);

    ((ClassMap) ARRAY_CACHE).put(short.class, EMPTY_SHORT_ARRAY);

    ((ClassMap) ARRAY_CACHE).put(int.class, EMPTY_INT_ARRAY);

    ((ClassMap) ARRAY_CACHE).put(long.class, EMPTY_LONG_ARRAY);

    ((ClassMap) ARRAY_CACHE).put(float.class, EMPTY_FLOAT_ARRAY);

    ((ClassMap) ARRAY_CACHE).put(double.class, EMPTY_DOUBLE_ARRAY);

    ((LabelState) ((ClassMap) ARRAY_CACHE).labelStates.get()).put(String.class, EMPTY_STRING_ARRAY);

    ((LabelState) ((ClassMap) ARRAY_CACHE).labelStates.get()).put(Object.class, EMPTY_OBJECT_ARRAY);

    ((LabelState) ((ClassMap) ARRAY_CACHE).labelStates.get()).put(Class.class, EMPTY_CLASS_ARRAY);


  }

  /**
   * Obtain an empty array of the specified component type, creating and caching it on first use.
   */
  @SuppressWarnings("unchecked")
  public static <T> T[] getEmptyArray(final Class<T> type) {
    CoreUtils.checkNotNull(type, decodeString(0, 11, 585));

    T[] result = (T[])((LabelState) ((ClassMap) ARRAY_CACHE).labelStates.get()).get(type);
    // A miss covers any type not registered in the static block, and Array.newInstance(type, 0)
    // then builds its zero-length array.
    if (result == null) {
      result = (T[])Array.newInstance(type, 0);
      // result takes the return value of put, not the array just built.
      result = (T[])((LabelState) ((ClassMap) ARRAY_CACHE).labelStates.get()).put(type, result);
    }
    return result;
  }

  /**
   * Decode short-obfuscated ASCII back into a string.
   */
  private static String decodeString(final int start, final int end, final int mask) {
    // end is exclusive, so (0, 11, mask) decodes all eleven entries of encodedNames.
    final char[] chars = new char[end - start];
    for (int i = 0; i < end - start; i++)
      chars[i] = (char)(encodedNames[start + i] ^ mask);
    return new String(chars);
  }
}
