/*
 * Static fields initialize in order, so c sees a as 1.
 */
package org.calc;

public class Declarators {
  static int a = 1, b = 2;
  static String c = "x" + a;
  static int d = 4, e = 5;
  public String all() { return a + "," + b + "," + c + "," + d + "," + e; }
}
