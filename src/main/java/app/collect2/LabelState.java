/*
 * Wraps an array with Arrays.asList: set writes through to the array, while add or remove throw
 * UnsupportedOperationException.
 */
package app.collect2;

import java.util.Arrays;
import java.util.List;

/**
 * A fixed-size list view over an array: writes go through to the array.
 */
public final class LabelState {

  private LabelState() {
  }

  public static <T> List<T> of(T[] elements) {
    return Arrays.asList(elements);
  }
}
