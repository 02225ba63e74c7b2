package app.tree;

import app.util7.SingleItem;

/**
 * Holds a single Node item and reports size2.
 */
public interface SizedNode extends Visitable, SingleItem<Node> {
  int size2();

  /** The line of the first declarator (0 when there is none). */
  default int depth() {
    return hasNoItems() ? 0 : getFirst().kind;
  }
}
