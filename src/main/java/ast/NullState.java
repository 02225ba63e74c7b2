/*
 * Adding or reordering constants shifts the ordinals the analysis relies on.
 */
package ast;

/**
 * The value of one name along a flow edge in NullnessAnalysis. The order matters: normalize folds
 * the two definite states (ordinals 3 and 4) into MAYBE_NULL.
 */
public enum NullState {
   UNKNOWN,
   NULL,
   BOTTOM,
   ALWAYS_NULL,
   ALWAYS_NON_NULL,
   MAYBE_NULL
}
