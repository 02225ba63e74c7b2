/*
 * Reports how many elements an iterable has when it is a Collection and otherwise returns the
 * caller's default, after a not-null check whose message is decoded from this class's own XOR
 * table.
 */
package app.collect2;

import app.rewrite.NodeRewriter;

import java.util.Collection;

public class IterableUtils extends Utils {
  private static short[] encodedChars = {
      3706, 3626, 3638, 3639, 3629, 3706, 3645, 3633, 3634, 3634, 3643, 3645, 3626,
      3639, 3633, 3632, 3597, 3639, 3620, 3643, 3601, 3628, 3610, 3643, 3640, 3647,
      3627, 3634, 3626
  };

  private static String decodeChars(int start, int end, int key) {
    char[] decoded = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      decoded[i] = (char)(encodedChars[start + i] ^ key);
    }
    return new String(decoded);
  }

  public static final <T> int sizeOrDefault(Iterable<? extends T> spec, int defaultSize) {
    NodeRewriter.checkNotNullMessage(spec, decodeChars(0, 29, 3678));
    // Only a Collection reports its size, and the elements are never iterated; any other Iterable
    // gets defaultSize regardless of its contents.
    if (spec instanceof Collection) {
      return ((Collection) spec).size();
    } else {
      return defaultSize;
    }
  }
}
