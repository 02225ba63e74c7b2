package app.net;

import app.scope.Keyed;
import app.scope.ScopeKey;

/**
 * Keyed wrapper around a {@link ConnectionPool}.
 */
public class PoolHandle implements Keyed {
  /**
   * The wrapped pool.
   */
  public final ConnectionPool pool;

  /**
   * Constructs a PoolHandle for the given ConnectionPool.
   *
   * @param pool The ConnectionPool to wrap.
   */
  public PoolHandle(final ConnectionPool pool) {
    // No null check, so a null pool only fails later, in toString.
    this.pool = pool;
  }

  @Override
  public ScopeKey<PoolHandle> getKey() {
    // Every handle reports the same key, and ConnectionPool removes token entries by this key.
    return ScopeKey.POOL_HANDLE;
  }

  @Override
  public String toString() {
    return pool.toString();
  }
}
