/*
 * A visitable pair of a condition Type and a SizedNode target, with a flag that starts false.
 * accept dispatches to visitBranch.
 */
package app.tree;

import descriptor2.Type;

public class BranchNode implements Visitable
{
  public boolean flag = false;

  public Type condition;
  public SizedNode target;

  public BranchNode(Type condition, SizedNode target) {
    this.condition = condition;
    this.target = target;
  }

  @Override
  public void accept(NodeVisitor visitor) { visitor.visitBranch(this); }
}
