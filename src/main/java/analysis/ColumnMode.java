package analysis;

/**
 * How a jumping statement leaves its place (BaseNode2.getBindings/setBindings). Jumps are made
 * INITIAL, which has no structured form (ColumnNode/ChainNode.getAnnotations switch on the
 * ordinals below): the passes give every jump one of the other kinds before the structured tree
 * is built.
 */
public enum ColumnMode {
    /** Not classified yet. */
    INITIAL,
    /** A plain jump (written as a goto while unstructured). */
    GOTO,
    /** A jump out of the branch of an if. */
    GOTO_OUT_OF_IF,
    /** A jump out of a try block, implied by the try's structure. */
    GOTO_OUT_OF_TRY,
    /** A break out of the anonymous blocks the statement lies in. */
    BREAK_ANONYMOUS,
    /** A continue of the loop whose start is the target. */
    CONTINUE,
    /** A break out of the block whose end is the target. */
    BREAK,
    /** A jump to the end of the enclosing block, which nothing needs to say. */
    END_BLOCK
}
