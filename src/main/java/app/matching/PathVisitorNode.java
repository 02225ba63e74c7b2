/*
 * A single callback: bind receives the stack of enclosing statements, so the node can settle where
 * it stands.
 */
package app.matching;

import app.graph3.NodeStack;

/**
 * A statement that takes its place from the statements around it (the enclosing ones on the
 * stack) once its own children are bound.
 */
public interface PathVisitorNode {
  void bind(NodeStack stack);
}
