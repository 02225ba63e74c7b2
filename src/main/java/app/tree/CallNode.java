/*
 * A Context2 that wraps one Expression, which getSettings returns. Equality and hash depend only
 * on that expression, null included, and visiting goes to visitWrapper.
 */
package app.tree;

import nodes.Expression;

public class CallNode implements Context2 {
  public Expression target;

  public CallNode(Expression node) { this.target = node; }

  @Override
  public Expression getSettings() { return this.target; }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other instanceof CallNode) {
      CallNode callNode= (CallNode)other;
      Expression targetNode= this.target;
      Expression otherTargetNode= callNode.target;
      // Two CallNodes with null targets count as equal.
      if ((targetNode != null) ? !targetNode.equals(otherTargetNode) : (otherTargetNode != null)) return false;
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    Expression targetNode= this.target;
    // Adding the constant means a null target hashes to 25107399, which stays consistent with
    // equals treating two null targets as equal.
    return ((targetNode != null) ? targetNode.hashCode() : 0) + 25107399;
  }

  @Override
  public void accept(NodeVisitor visitor) { visitor.visitWrapper(this); }
}
