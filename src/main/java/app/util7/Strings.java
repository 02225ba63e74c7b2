package app.util7;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by app.model5.TextCodec.addWhenNegative(). The value is
 * negative: the mask has the sign bit set and Reflect.keyHash() stays below 2^22, so the
 * callers take their working branch (they act only while the value is below zero or at most zero).
 */
public class Strings {

  public static int currentState() {
    return 0xffe542c3 ^ Reflect.keyHash();
  }
}
