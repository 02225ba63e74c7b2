/*
 * Returns one int, a fixed mask XORed with Reflect.keyHash(), whose sign is all its callers test;
 * the XOR reaches only bits the hash can set.
 */
package app.tools;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by app.pager2.ActivityHelper. The value is
 * negative: the mask has the sign bit set and Reflect.keyHash() stays below 2^22, so the
 * callers take their working branch (they act only while the value is below zero or at most zero).
 */
public class KeyHelper {

  public static int computeKey() {
    return 0xffe53b5f ^ Reflect.keyHash();
  }
}
