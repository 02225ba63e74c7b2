package app.net;

import app.member.Member;
import app.router.ErrorContext;
import app.router.Marker;
import app.router.Token;
import app.scope.FilterSet;
import app.scope.ScopeKey;
import app.tree.NodeTreeUtils;
import app.tree.Operator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Holds the {@link ConnectionGroup}s attached through it and the tokens listening to it.
 */
public class ConnectionPool {
  /**
   * Two slices: 0 to 8 before the joined groups, and 8 to 10 after them.
   */
  private static short[] encoded = {24491, 24457, 24476, 24459, 24448, 24530, 24467, 24520, 22456,
    22501};
  /**
   * The groups attached through this pool.
   */
  public final List<ConnectionGroup> groups = new LinkedList<>();

  /**
   * The tokens listening to this pool.
   */
  public final List<Token> listeners = new ArrayList<>();

  /**
   * Keyed wrapper of this pool.
   */
  public final PoolHandle handle;

  /**
   * Construct an empty ConnectionPool.
   */
  public ConnectionPool() {
    // The handle points back to this pool. closeAll hands it to listeners and markers.
    handle = new PoolHandle(this);
  }

  /**
   * Adds a group for the given member and priority to the context. An equal group already in
   * the context is reused; a group of the same priority is reused too and, if it belongs to
   * this pool, receives the new members.
   *
   * @param context  The context holding the groups.
   * @param priority The priority of the group.
   * @param member   The member to add.
   * @return The group that was added or reused.
   */
  public ConnectionGroup attach(final ErrorContext context, final int priority, final Member member) {
    // Tagged with this pool before the search, because equals compares pools.
    final ConnectionGroup connection = new ConnectionGroup(priority, member);
    connection.pool = this;

    ConnectionGroup result = connection;
    // An empty list is replaced with a new list holding the first group. connectionGroups must not
    // be null.
    if (context.connectionGroups.isEmpty()) {
      context.connectionGroups = new ArrayList<>(2);
      context.connectionGroups.add(connection);
    }
    else {
      // The first equal group or the first group of the same priority wins. A same-priority group
      // from another pool is reused without receiving the new members.
      for (final ConnectionGroup existingGroup: context.connectionGroups)
        if (existingGroup.equals(connection)) {
          result = existingGroup;
          break;
        } else if (existingGroup.priority == connection.priority) {
          if (existingGroup.pool == connection.pool)
            for (final Member entry : connection.members)
              existingGroup.addMember(entry);
          result = existingGroup;
          break;
        }

      // Added to the context only when no existing group matched.
      if (result == connection)
        context.connectionGroups.add(result);
    }
    // A reused group owned by this pool is not added to groups again. New groups and groups from
    // other pools are tracked here.
    if (result == connection || result.pool != this)
      groups.add(result);
    return result;
  }

  /**
   * Called when the given route is removed; closes the pool once no listener is left.
   *
   * @param route The route being removed.
   */
  public void onRouteRemoved(final ErrorContext context, final Marker route) {
    // Each token of the route stops listening and loses its pool handle.
    for (final Token token : route.tokens) {
      listeners.remove(token);

      token.store.remove(ScopeKey.POOL_HANDLE);
    }

    // Closes on every call that leaves no listeners, including when the list was already empty.
    if (listeners.isEmpty())
      closeAll(context);
  }

  /**
   * Detaches all groups and hands this pool's handle to the listeners
   * and to the context's markers.
   */
  public final void closeAll(final ErrorContext context) {
    // Removes through the iterator so the LinkedList can shrink during the loop. Each group is
    // detached first.
    for (final Iterator<ConnectionGroup> iterator = groups.iterator(); iterator.hasNext();) {
      final ConnectionGroup connection = iterator.next();
      detachGroup(connection);
      iterator.remove();
    }
    for (final Token listener : listeners) {
      listener.store.put(handle);
    }
    // Cleared only after every listener has received the handle.
    listeners.clear();
    // markers may be null, in which case only the listeners get the handle.
    if (context.markers != null)
      for (final Marker route : context.markers)
        route.store.put(handle);
  }

  /**
   * For each route of the group, this prepares the route, adds the DEFAULT filter set, drops its
   * entry when that entry points at this group, and clears the route handle reachable from
   * primary.
   */
  public final void detachGroup(final ConnectionGroup connection) {
    for (final Marker route : connection.routes) {
      NodeTreeUtils.prepare(route);
      ((Set<FilterSet>)route.options().filters).add(FilterSet.DEFAULT);
      final ConnectionEntry entry = route.store.get(ScopeKey.CONNECTION_ENTRY);
      if (entry != null && entry.group.equals(connection))
        route.store.remove(ScopeKey.CONNECTION_ENTRY);
      // primary must be set whenever routes is non-empty, otherwise this throws. It is read again
      // for each route.
      final RouteHandle handle = connection.primary.store.get(ScopeKey.ROUTE_HANDLE);
      if (handle != null)
        handle.route.store.remove(ScopeKey.ROUTE_HANDLE);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || ConnectionPool.class != o.getClass()) return false;
    final ConnectionPool that = (ConnectionPool)o;
    // Equality and the hash follow the mutable groups list, so both change as groups are attached
    // or removed.
    return groups.equals(that.groups);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    return groups.hashCode();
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

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return androidx.activity.result.a_2.a(decodeChars(0, 8, 24552)).append(Operator.joinAll(groups)).append(decodeChars(8,
      10, 22424)).toString();
  }

  public int groupCount() {
    return groups.size();
  }

  /**
   * Matches by identity, not equals, and removes at most one group. The pool closes whenever
   * groups ends up empty, even if nothing was removed.
   */
  public void remove(final ErrorContext context, final ConnectionGroup connection) {
    for (final Iterator<ConnectionGroup> iterator = groups.iterator(); iterator.hasNext();) {
      final ConnectionGroup target = iterator.next();
      if (target == connection) {
        detachGroup(target);
        iterator.remove();
        break;
      }
    }

    if (groups.isEmpty())
      closeAll(context);
  }
}
