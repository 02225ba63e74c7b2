/*
 * Computes one int by exclusive-or of a fixed mask with Reflect.keyHash(). Equal hashes always
 * give equal results, and nothing is stored.
 */
package app.env;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by app.config2.BuildInfo.threshold(). The value is
 * positive: the mask has bit 30 set and Reflect.keyHash() stays below 2^22, so the value is
 * above zero and the callers take their working branch (they act only while it is not negative).
 */
public class Probe {

  public static int check() {
    return 0x401ac2b8 ^ Reflect.keyHash();
  }
}
