package androidx.viewpager2.adapter;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by app.crypto.hex.HexStringDecoder.activityOf(). The value is
 * negative: the mask has the sign bit set and Reflect.keyHash() stays below 2^22, so the
 * callers take their working branch (they act only while the value is below zero or at most zero).
 */
public class _u6e0u6e7u6e3u6e3 {

  public static int _ۤۧ۟ۤ() {
    return 0xffe54607 ^ Reflect.keyHash();
  }
}
