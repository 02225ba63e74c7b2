/*
 * flag() combines the constant mask with Reflect.keyHash() by XOR; nothing is cached, so every
 * call computes it again.
 */
package support2;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by app.storage.StorageUtil.hasAllFilesAccess(). The value is
 * negative: the mask has the sign bit set and Reflect.keyHash() stays below 2^22, so the
 * callers take their working branch (they act only while the value is below zero or at most zero).
 */
public class ByteTextUtil {

  public static int flag() {
    return 0xffe5437e ^ Reflect.keyHash();
  }
}
