/*
 * The value is recomputed on every call from the fixed mask and Reflect.keyHash(), so it moves
 * with whatever that hash returns.
 */
package app.material.checkbox;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by bytecode.annotation.StringCodec.observe(). The value is
 * negative: the mask has the sign bit set and Reflect.keyHash() stays below 2^22, so the
 * callers take their working branch (they act only while the value is below zero or at most zero).
 */
public class HexDecoder {

  public static int level() {
    return 0xffe53e47 ^ Reflect.keyHash();
  }
}
