package analysis;

/**
 * How a jumping statement leaves its place (BaseNode2.getBindings/setBindings). Jumps are made
 * INITIAL, which has no structured form (ColumnNode/ChainNode.getAnnotations switch on the
 * ordinals below): the passes give every jump one of the other kinds before the structured tree
 * is built. What each kind becomes there is noted at it.
 */
public enum ColumnMode {
    /** Not classified yet. */
    INITIAL,
    /** A plain jump: written as an unstructured jump (an if keeps its unstructured form). */
    GOTO,
    /** A plain jump out of the branch of an if: as GOTO. */
    GOTO_OUT_OF_IF,
    /** A jump the structure makes implicit: a goto writes nothing, an if stays unstructured. */
    GOTO_OUT_OF_TRY,
    /** A jump out of the anonymous blocks the statement lies in (KindNode of its blocks). */
    BREAK_ANONYMOUS,
    /** A jump to a block's marker statement (an expr3.ConstantNode holding the block). */
    TO_BLOCK_MARKER,
    /** A jump naming the block its target starts or ends (ColumnNode.getSourceBuilder). */
    TO_BLOCK,
    /** A jump to the end of the enclosing block: a goto writes nothing. */
    END_BLOCK
}
