/*
 * A plain enum with no behaviour; the declaration order fixes each constant's ordinal.
 */
package app.model6;

/**
 * Kind of a token node: what it stands for in the node tree.
 */
public enum NodeKind {
    LITERAL,
    NUMBER,
    SYMBOL,
    TERMINAL,
    LABEL,
    STARTED,
    RUNNING,
    BINARY_FILTER
}
