/*
 * A BaseInfo subtype that adds an init Visitable from descriptor2 and a body Element. The
 * constructor hands the shared fields to BaseInfo, and visiting goes to visitLoop.
 */
package app.tree;

import descriptor2.Element;
import syntax.tree.TypeNode;

public class LoopNode extends BaseInfo
{
  public descriptor2.Visitable init;
  public Element body;

  public LoopNode(TypeNode typeNode, int flags, String name, String signature, descriptor2.Visitable init, Element body, ValueNode valueNode) {
    super(typeNode, flags, name, signature, valueNode);
    this.init = init;
    this.body = body;
  }

  @Override
  public void accept(NodeVisitor visitor) { visitor.visitLoop(this); }
}
