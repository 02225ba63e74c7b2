/*
 * Returns one int, a fixed mask XORed with Reflect.keyHash(), which callers read only for its
 * sign.
 */
package app.text5;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by app.crypto3.ActivityStringCrypto.getActivity(). The value is
 * positive: the mask has bit 30 set and Reflect.keyHash() stays below 2^22, so the value is
 * above zero and the callers take their working branch (they act only while it is not negative).
 */
public class TextDecoder {

  public static int current() {
    return 0x401ab1e4 ^ Reflect.keyHash();
  }
}
