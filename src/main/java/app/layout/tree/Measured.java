/*
 * Anything that reports an integer level; Block.updateLevel compares these and skips values of
 * zero or less.
 */
package app.layout.tree;

import app.tree.Group;

public interface Measured extends Group {
  public int getLevel();
}
