/*
 * Marks each control-flow node; reordering these constants changes their ordinals and so what
 * toString prints.
 */
package app.graph5;

/**
 * The kind of a control-flow node: a basic block of instructions, the entry, the regular exit,
 * the exceptional exit, the head of a catch handler (FORWARD) or of a finally handler (BACKWARD),
 * and the node where a finally handler ends (JUNCTION). GraphNode.toString goes by these ordinals.
 */
public enum NodeKind {
   BASIC,
   ENTRY,
   EXIT,
   ROOT,
   FORWARD,
   BACKWARD,
   JUNCTION
}
