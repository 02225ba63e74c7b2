/*
 * compare XORs a fixed int mask with Reflect.keyHash() on every call and returns the result. It
 * holds no state of its own.
 */
package app.sdk;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by ui.dialog.CipherUtil.listContains() and app.layout.IntentHelper. The value is
 * negative: the mask has the sign bit set and Reflect.keyHash() stays below 2^22, so the
 * callers take their working branch (they act only while the value is below zero or at most zero).
 */
public class SdkVersion {

  public static int compare() {
    return 0xffe5471a ^ Reflect.keyHash();
  }
}
