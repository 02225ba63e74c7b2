/*
 * The single entry point for NodeVisitor double dispatch: each implementation calls the visitor
 * method for its own kind.
 */
package app.tree;

public interface Visitable {
  void accept(NodeVisitor visitor);
}
