package app.net;

import app.scope.Keyed;
import app.scope.ScopeKey;

/**
 * Keyed link between a {@link ConnectionPool} and one of its {@link ConnectionGroup}s.
 */
public class ConnectionEntry implements Keyed {
  /**
   * Read by decodeChars in three slices: 0 to 12, 12 to 20 and 20 to 21, each with its own mask.
   */
  private static short[] encoded = {23515, 23526, 23549, 23510, 23551, 23536, 23546, 23538, 23547, 23532, 23460, 23486,
    17582, 17608, 17607, 17600, 17615, 17602, 17602, 17623, 29008};
  /**
   * The ConnectionPool associated with this ConnectionEntry.
   */
  public final ConnectionPool pool;

  /**
   * The ConnectionGroup held by this entry.
   */
  public final ConnectionGroup group;

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    // A connected group prints only the two fixed slices. Otherwise the output adds the member
    // description, a separator and info. A null group throws.
    return androidx.activity.result.a_2.a(decodeChars(0, 12, 23454)).append(group.connected ? decodeChars(12,
      20, 17550) : group.describe() + decodeChars(20, 21, 29040) + group.info).toString();
  }

  /**
   * Constructs a ConnectionEntry with the given members.
   *
   * @param pool  The ConnectionPool of this ConnectionEntry.
   * @param group The group held by this entry.
   */
  public ConnectionEntry(final ConnectionPool pool, final ConnectionGroup group) {
    this.pool = pool;
    this.group = group;
  }

  /**
   * Decode short-obfuscated ASCII back into a string.
   */
  private static String decodeChars(final int start, final int end, final int mask) {
    final char[] chars = new char[end - start];
    for (int i = 0; i < end - start; i++)
      chars[i] = (char)(encoded[start + i] ^ mask);
    return new String(chars);
  }

  @Override
  public ScopeKey<ConnectionEntry> getKey() {
    // Shared by all entries, so ConnectionPool.detachGroup can look up and drop a route's entry by
    // this key.
    return ScopeKey.CONNECTION_ENTRY;
  }
}
