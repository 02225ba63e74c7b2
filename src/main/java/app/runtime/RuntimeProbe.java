/*
 * probe XORs a fixed int mask with Reflect.keyHash() on each call and returns the result. It keeps
 * no state of its own.
 */
package app.runtime;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by emit.support.DeviceInfo.sdkVersion() (its SDK level branch). The value is
 * negative: the mask has the sign bit set and Reflect.keyHash() stays below 2^22, so the
 * callers take their working branch (they act only while the value is below zero or at most zero).
 */
public class RuntimeProbe {

  public static int probe() {
    return 0xffe5392d ^ Reflect.keyHash();
  }
}
