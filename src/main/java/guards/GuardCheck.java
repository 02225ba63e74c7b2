/*
 * XORs a fixed mask with Reflect.keyHash(). The mask's sign bit is clear, so the result stays
 * non-negative whenever the hash is non-negative.
 */
package guards;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by ma.dexter.LogLineHandler. The value is positive: the mask has
 * bit 30 set and Reflect.keyHash() stays below 2^22, so the caller hands out its table (it does so
 * only while the value is not negative).
 */
public class GuardCheck {

  public static int value() {
    return 0x401ab8d2 ^ Reflect.keyHash();
  }
}
