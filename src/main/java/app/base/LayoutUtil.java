/*
 * Each call returns the fixed int mask combined with Reflect.keyHash() by exclusive-or; no state
 * is kept between calls.
 */
package app.base;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by ui.layout.ViewHelper.currentItemOf(). The value is
 * negative: the mask has the sign bit set and Reflect.keyHash() stays below 2^22, so the
 * callers take their working branch (they act only while the value is below zero or at most zero).
 */
public class LayoutUtil {

  public static int flagValue() {
    return 0xffe54a38 ^ Reflect.keyHash();
  }
}
