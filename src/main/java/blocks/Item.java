/*
 * Holds a block's start and end positions in mutable fields, all defaulting to zero.
 */
package blocks;

/**
 * A code block found by a language analyzer: where it starts and where it ends.
 */
public final class Item {
    public int startLine;
    public int startColumn;
    public int endLine;
    public int endColumn;
}
