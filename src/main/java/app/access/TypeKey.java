package app.access;

/**
 * The question a pass puts to an expression tree through ClassType.resolve(key): each node casts
 * the key to the probe it knows (a rewriter carrying the state it collects) and answers through
 * it; T is the answer's type where a node returns one.
 */
public interface TypeKey<T> {
}
