/*
 * Branch-heavy methods (switch fall-through, continue and break in an endless loop, and mixed-type
 * string concatenation) whose results JumpsCheck prints as one fixed line.
 */
package org.calc;

public class Jumps {
  public int one(int k, int x) { int r = 0; switch (k) { case 3: if (x > 0) { r = 1; } else { r = 2; } r += 5; break; default: r = 9; } r = r * 31 + x; return r + 7; }
  public int skip(int n) { int i = 0; int s = 0; while (true) { i++; if (i % 3 == 0) { if (n > 2) continue; s -= 1; } s += i; if (i > n) break; } return s * 2; }
  public String tag(String s, int n) { return s + 'x' + true + n; }
}
