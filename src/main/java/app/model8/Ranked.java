package app.model8;

/**
 * A node that carries an int mass.
 */
public interface Ranked extends Node {
    int mass();
}
