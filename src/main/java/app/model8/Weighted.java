package app.model8;

/**
 * A node that carries an int weight.
 */
public interface Weighted extends Node {
    int weight();
}
