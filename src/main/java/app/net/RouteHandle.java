package app.net;

import app.router.Marker;
import app.scope.Keyed;
import app.scope.ScopeKey;

/**
 * Keyed wrapper around a {@link Marker}.
 */
public class RouteHandle implements Keyed {
  /**
   * toString reads the whole table as one nine-char slice.
   */
  private static short[] encoded = {16848, 16883, 16879, 16874, 16887, 16887, 16870, 16881, 16825};
  /**
   * The wrapped route.
   */
  public final Marker route;

  /**
   * Constructs a RouteHandle for the given route.
   *
   * @param route The Marker to wrap.
   */
  public RouteHandle(final Marker route) {
    this.route = route;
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
  public ScopeKey<RouteHandle> getKey() {
    // Shared by all handles. ConnectionPool.detachGroup looks up and removes route handles by this
    // key.
    return ScopeKey.ROUTE_HANDLE;
  }

  @Override
  public String toString() {
    // Prints the decoded prefix followed by the wrapped route.
    return androidx.activity.result.a_2.a(decodeChars(0, 9, 16771)).append(route).toString();
  }
}
