/*
 * Returns Reflect.keyHash() XORed with a fixed mask whose sign bit is clear, so the result is
 * non-negative whenever the hash is.
 */
package kotlinx.coroutines;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by app.text4.ViewHelper. The value is
 * positive: the mask has bit 30 set and Reflect.keyHash() stays below 2^22, so the value is
 * above zero and the callers take their working branch (they act only while it is not negative).
 */
public class _u6dfu6e0u6dfu6e5u6e3 {

  public static int ۥۣۧ۠() {
    return 0x401abf31 ^ Reflect.keyHash();
  }
}
