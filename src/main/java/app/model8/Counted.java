package app.model8;

/**
 * A node that exposes an int limit on top of its source and count.
 */
public interface Counted extends Node {
    int limit();
}
