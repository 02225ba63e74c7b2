package app.tree3;

/**
 * A statement: an Element that stands for itself.
 */
public interface Node extends Element {
}
