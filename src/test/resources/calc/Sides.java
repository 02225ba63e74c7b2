/*
 * A functional interface whose default describe() builds its text from sides().
 */
package org.calc;

public interface Sides {
  int sides();
  default String describe() { return "shape with " + sides() + " sides"; }
}
