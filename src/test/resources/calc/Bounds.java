/*
 * Tracks the greatest item offered by natural order, plus static helpers that read, write and
 * return values through bounded generic types.
 */
package org.calc;

import java.util.List;

public class Bounds<T extends Comparable<? super T>> {
  private T best;

  public void offer(T item) {
    // A null best means nothing has been offered yet, and ties keep the earlier item.
    if (best == null || item.compareTo(best) > 0) {
      best = item;
    }
  }

  public T best() {
    return best;
  }

  public static double sum(List<? extends Number> values) {
    double total = 0;
    for (int i = 0; i < values.size(); i++) {
      total += values.get(i).doubleValue();
    }
    return total;
  }

  public static void fill(List<? super Integer> out, int n) {
    for (int i = 0; i < n; i++) {
      out.add(i * i);
    }
  }

  public static <N extends Number, M extends N> N widen(M value) {
    return value;
  }
}
