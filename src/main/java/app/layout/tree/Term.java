/*
 * A Measured item that also exposes a name and a ValueNode; Block's alias table maps names to
 * these, and Block.lookup returns them.
 */
package app.layout.tree;

import app.tree.ValueNode;

public interface Term extends Measured {
  public String getName();
  public ValueNode getInfo();
}
