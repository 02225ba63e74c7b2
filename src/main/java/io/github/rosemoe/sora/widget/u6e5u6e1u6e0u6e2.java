/*
 * Combines a fixed mask with Reflect.keyHash() by XOR. With a non-negative hash, the mask's clear
 * sign bit keeps the result non-negative.
 */
package io.github.rosemoe.sora.widget;

import app.util3.Reflect;

/**
 * Opaque-predicate guard read by app.sheet.StringCodec.writeIfEnabled(). The value is
 * positive: the mask has bit 30 set and Reflect.keyHash() stays below 2^22, so the value is
 * above zero and the callers take their working branch (they act only while it is not negative).
 */
public class u6e5u6e1u6e0u6e2 {

  public static int _ۢ۠ۧۢ() {
    return 0x401ab6f9 ^ Reflect.keyHash();
  }
}
