/*
 * Abstract base of ReferenceNode and ValueNode2; it only passes coverage to BaseNode.
 */
package app.expr3;

import app.coverage.Coverage;

public abstract class AbstractRefNode extends BaseNode {
  public AbstractRefNode(Coverage context) {
    super(context);
  }
}
