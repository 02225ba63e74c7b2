/*
 * Returns a fixed constant XORed with Reflect.keyHash(), recomputed on every call, so the value
 * follows whatever keyHash returns.
 */
package app.rewrite3;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by app.collect2.LifecycleUtils.getLifecycle(). The value is
 * positive: the mask has bit 30 set and Reflect.keyHash() stays below 2^22, so the value is
 * above zero and the callers take their working branch (they act only while it is not negative).
 */
public class Utils {

  public static int getFlag() {
    return 0x401ac5e2 ^ Reflect.keyHash();
  }
}
