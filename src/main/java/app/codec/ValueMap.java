/*
 * Contract for a persistent map: put and remove return the resulting map, and EMPTY is the
 * starting map.
 */
package app.codec;

import app.rewrite.NodeRewriter;

public interface ValueMap {
    public static final ValueMap EMPTY = new NodeRewriter(3);

    <V> ValueMap put(TypedKey<V> key, V value);

    <V> ValueMap remove(TypedKey<V> key);

    <V> V get(TypedKey<V> key);
}
