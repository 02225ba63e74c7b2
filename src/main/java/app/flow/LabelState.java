/*
 * Reordering or inserting constants would change the ordinals the analysis reads.
 */
package app.flow;

/**
 * Where a FlowNode sits among the statements: before the first statement of a block, between two
 * statements, after the last one, or at a loop condition. NullnessAnalysis goes by these ordinals.
 */
public enum LabelState {
   NONE,
   START,
   NEXT,
   LAST,
   LOOP
}
