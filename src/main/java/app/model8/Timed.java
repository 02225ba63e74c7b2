package app.model8;

/**
 * A node that carries an int height.
 */
public interface Timed extends Node {
    int height();
}
