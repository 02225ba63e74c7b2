package app.model8;

/**
 * A node that carries a short code value.
 */
public interface Flagged extends Node {
    short code();
}
