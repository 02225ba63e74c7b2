package app.model8;

/**
 * A node that carries an int identifier.
 */
public interface Indexed extends Node {
    int identifier();
}
