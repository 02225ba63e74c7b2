/*
 * Returns a fixed mask XORed with Reflect.keyHash(). XOR flips only the bits that are set in the
 * hash, so the mask's set sign bit stays set whenever the hash is not negative.
 */
package guard;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by bytecode.annotation.ByteStringCodec.either(), app.resources.StringDecoderB.formatArray() and app.plugin.PluginUtils. The value is
 * negative: the mask has the sign bit set and Reflect.keyHash() stays below 2^22, so the
 * callers take their working branch (they act only while the value is below zero or at most zero).
 */
public class Guard {

  public static int level() {
    return 0xffe53c71 ^ Reflect.keyHash();
  }
}
