package app.ast2;

/**
 * Statements that stand for nothing: control passes them without stopping (BaseNode.isLocked is
 * false for them only) and a block of only these is empty (SequenceNode2.isActive).
 */
public interface Graph {
}
