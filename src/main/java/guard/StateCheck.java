/*
 * Returns a fixed mask XORed with Reflect.keyHash(). The result has the mask's sign unless the
 * hash itself is negative.
 */
package guard;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by app.pelvivik.StringUtils.activityBinding(). The value is
 * negative: the mask has the sign bit set and Reflect.keyHash() stays below 2^22, so the
 * callers take their working branch (they act only while the value is below zero or at most zero).
 */
public class StateCheck {

  public static int value() {
    return 0xffe5481c ^ Reflect.keyHash();
  }
}
