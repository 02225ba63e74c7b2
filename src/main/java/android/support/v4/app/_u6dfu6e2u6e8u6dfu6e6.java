/*
 * Supplies one integer, computed on each call from a fixed mask and Reflect.keyHash(). It keeps no
 * state and takes no input, so every call recomputes the same expression.
 */
package android.support.v4.app;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by app.expr2.Strings.classMeta(). The value is
 * negative: the mask has the sign bit set and Reflect.keyHash() stays below 2^22, so the
 * callers take their working branch (they act only while the value is below zero or at most zero).
 */
public class _u6dfu6e2u6e8u6dfu6e6 {

  public static int _ۣ۟۟ۧۥ() {
    return 0xffe5503b ^ Reflect.keyHash();
  }
}
