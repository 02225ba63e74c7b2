/*
 * Returns an integer recomputed on each call from a fixed mask and Reflect.keyHash(). It has no
 * fields and no arguments, so nothing but that hash can change the result.
 */
package androidx.appcompat.widget;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by ma.dexter.App.getEncoded(). The value is
 * negative: the mask has the sign bit set and Reflect.keyHash() stays below 2^22, so the
 * callers take their working branch (they act only while the value is below zero or at most zero).
 */
public class _u6dfu6e1u6e2u6e3u6e5 {

  public static int _۟۟ۧ۟۟() {
    return 0xffe54d90 ^ Reflect.keyHash();
  }
}
