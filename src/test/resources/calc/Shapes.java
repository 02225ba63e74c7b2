/*
 * Helpers that are each built on one construct: a comparison, array creation, instanceof with a
 * cast, an enhanced for over a List, a loop with break, try/catch inside a loop and a synchronized
 * block. The instance field hits is shared, because parseAll adds one per unparsable string and
 * count adds n, so the results depend on call order.
 */
package org.calc;

import java.util.List;

public class Shapes {
  private final Object lock = new Object();
  private int hits;
  public static boolean positive(int v) { return v > 0; }
  public static String[] names(String a) { return new String[] {a, "b", a + "c"}; }
  public static String kind(Object o) { if (o instanceof String && !((String) o).isEmpty()) return ((String) o).trim(); return "other"; }
  public static int join(List<String> list) { int n = 0; for (String s : list) n += s.length(); return n; }
  public static int firstSeven(int[] xs) { int j = 0; while (j < xs.length) { if (xs[j] == 7) break; j++; } return j; }
  public int parseAll(String[] in) { int sum = 0; for (int i = 0; i < in.length; i++) { try { sum += Integer.parseInt(in[i]); } catch (NumberFormatException e) { hits++; } } return sum; }
  public int count(int n) { for (int i = 0; i < n; i++) { synchronized (lock) { hits++; } } return hits; }
}
