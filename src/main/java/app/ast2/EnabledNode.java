package app.ast2;

/**
 * Statements that a break can leave (BaseNode.isEnabled): the switch; the loops say so themselves.
 */
public interface EnabledNode {
}
