/*
 * Immutable holder of two values of separate types, with equality and hashing based on both
 * values.
 */
package app.util3;

import app.rewrite.NodeRewriter;
import app.text.StringBuilders;

import java.io.Serializable;

public final class Pair<A, B> implements Serializable {

  public final A first;

  public final B second;

  public Pair(A first, B second) {
    super();
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof Pair)) {
      return false;
    }
    Pair<?, ?> o = (Pair<?, ?>) other;
    // Equal only to another Pair whose two positions each match by nullSafeEquals.
    return NodeRewriter.nullSafeEquals(first, o.first) && NodeRewriter.nullSafeEquals(second, o.second);
  }

  @Override
  public int hashCode() {
    // Null parts hash as 0. Example: part hashes 2 and 3 give 31 * 2 + 3 = 65, so swapping the
    // parts usually changes the hash.
    int result = (first != null ? first.hashCode() : 0);
    result = 31 * result + (second != null ? second.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Puts the two parts in parentheses with a decoded separator between them.
    return StringBuilders.of('(').append(first).append(decode(0, 2, 20535)).append(second).append(')').toString();
  }
  private static short[] scrambled = { 20507, 20503 };
  private static String decode(final int start, final int end, final int key) {
    final char[] buf = new char[end - start];
    for (int i = 0; i < end - start; i++) {
        buf[i] = (char)(scrambled[start + i] ^ key);
    }
    return new String(buf);
  }
}
