package app.node;

/**
 * The steps ast.DialectRewriter runs over a method's bytecode tree, in order. A rewrite given one
 * step stops before it, so each step names the tree as it stands before that step; R, the last,
 * runs them all.
 */
public enum Dialect {
   /** Turns the code an exception handler's range covers, and the handlers, into a try block. */
   FIND_TRY_BLOCKS,
   /** Drops no-ops and labels that no jump names. */
   REMOVE_UNUSED_LABELS,
   /** Copies a short block that ends in a return or throw to each jump to it. */
   COPY_EXIT_BLOCKS,
   /** Moves a block that one conditional jump leads to, and that jumps back further on, to where it jumps back. */
   MOVE_DETOURS,
   /** Turns a backward jump and the code it closes into a loop. */
   FIND_LOOPS,
   /** Turns a forward conditional jump into a condition with its branches. */
   FIND_CONDITIONS,
   /** Folds a condition that stores one of two values into one variable into a choice expression. */
   FOLD_CHOICES,
   /** Puts a value stored once into a stack variable and read once where it is read. */
   INLINE_STACK_VARIABLES,
   /** Runs every step. */
   R
}
