/*
 * getState() XORs a constant with Reflect.keyHash() each time it is called and keeps no state of
 * its own.
 */
package t4;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by app.util.StringUtils. The value is
 * positive: the mask has bit 30 set and Reflect.keyHash() stays below 2^22, so the value is
 * above zero and the callers take their working branch (they act only while it is not negative).
 */
public class AppState {

  public static int getState() {
    return 0x401ac0d6 ^ Reflect.keyHash();
  }
}
