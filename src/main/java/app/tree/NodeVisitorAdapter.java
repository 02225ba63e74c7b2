/*
 * An abstract NodeVisitor whose methods do nothing, so a subclass overrides only the kinds it
 * needs. visitExpr and visitExprList are not implemented here, so every concrete subclass must
 * still supply those two. The empty bodies never descend into child nodes, so a subclass that
 * wants a traversal has to call accept on the children itself.
 */
package app.tree;

import app.layout.tree.ElementNode;
import app.layout.tree.ExpressionNode;
import app.layout.tree.FragmentNode;
import app.layout.tree.ModelDefinition;
import app.layout.tree.VariableNode;

public abstract class NodeVisitorAdapter
  implements NodeVisitor
{
  @Override
  public void visitWrapper(CallNode node) {}

  @Override
  public void visitCallback(VariableNode node) {}

  @Override
  public void visitClass(ClassNode node) {}

  @Override
  public void visitBranch(BranchNode node) {}

  @Override
  public void visitLoop(LoopNode node) {}

  @Override
  public void visitTerm(Node node) {}

  @Override
  public void visitField(ClassNode.FieldNode node) {}

  @Override
  public void visitLink(LinkNode node) {}

  @Override
  public void visitComponent(Component node) {}

  @Override
  public void visitBase(BaseNode node) {}

  @Override
  public void visitElement(ElementNode node) {}

  @Override
  public void visitValue(ValueNode node) {}

  @Override
  public void visitExpression(ExpressionNode node) {}

  @Override
  public void visitFragment(FragmentNode node) {}

  @Override
  public void visitGroupList(GroupList node) {}

  @Override
  public void visitText(TextNode node) {}

  @Override
  public void visitModelDefinition(ModelDefinition node) {}

  @Override
  public void visitNodeList2(NodeList2 node) {}

  @Override
  public void visitList(NodeList node) {}
}
