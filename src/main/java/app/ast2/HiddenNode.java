package app.ast2;

/**
 * Statements that are not written and not selected (BaseNode.isVisible, isSelected).
 */
public interface HiddenNode {
}
