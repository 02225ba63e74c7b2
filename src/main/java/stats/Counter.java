/*
 * Returns a fixed mask XORed with Reflect.keyHash(), computed again on each call, so the result
 * changes only when keyHash() does.
 */
package stats;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by app.model4.TableDecoder.release(). The value is
 * positive: the mask has bit 30 set and Reflect.keyHash() stays below 2^22, so the value is
 * above zero and the callers take their working branch (they act only while it is not negative).
 */
public class Counter {

  public static int count() {
    return 0x401abd15 ^ Reflect.keyHash();
  }
}
