package app.util;

import java.util.Collection;
import java.util.Set;

/**
 * Set helpers of the rule filters.
 */
public final class Sets {

  private Sets() {
  }

  /** Whether a and b have an element in common. */
  public static <T> boolean overlaps(Set<T> a, Collection<? extends T> b) {
    for (T item : b) {
      if (a.contains(item)) {
        return true;
      }
    }
    return false;
  }
}
