/*
 * Computes one int afresh on every call: the constant 0x401ab74a XOR-ed with Reflect.keyHash(). It
 * holds no state of its own.
 */
package a7;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by app.codes.ViewUtils.getTab(). The value is
 * positive: the mask has bit 30 set and Reflect.keyHash() stays below 2^22, so the value is
 * above zero and the callers take their working branch (they act only while it is not negative).
 */
public class ThemeState {

  public static int getDepth() {
    return 0x401ab74a ^ Reflect.keyHash();
  }
}
