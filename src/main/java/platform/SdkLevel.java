/*
 * Computes an int by XOR of a fixed mask with Reflect.keyHash(); it does not query the platform
 * for its version.
 */
package platform;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by app.rewrite4.UiCompat.resourcesOf(). The value is
 * negative: the mask has the sign bit set and Reflect.keyHash() stays below 2^22, so the
 * callers take their working branch (they act only while the value is below zero or at most zero).
 */
public class SdkLevel {

  public static int sdkLevel() {
    // The result depends only on what Reflect.keyHash() returns.
    return 0xffe54e86 ^ Reflect.keyHash();
  }
}
