package app.model8;

/**
 * A node carrying a long time value.
 */
public interface Stamped extends Node {
    long time();
}
