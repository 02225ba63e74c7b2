package app.model8;

/**
 * A node that carries an int slot.
 */
public interface Labeled extends Node {
    int slot();
}
