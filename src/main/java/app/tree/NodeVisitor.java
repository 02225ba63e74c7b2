/*
 * The double-dispatch interface: each node class shown here calls exactly one of these methods
 * from accept, passing itself. A visitor handles a node kind by implementing the matching method.
 * Parameter types come from both app.tree and app.layout.tree.
 */
package app.tree;

import app.layout.tree.ElementNode;
import app.layout.tree.ExpressionNode;
import app.layout.tree.FragmentNode;
import app.layout.tree.ModelDefinition;
import app.layout.tree.VariableNode;

public interface NodeVisitor {
  /**
   * Method names do not always match class names. CallNode goes to visitWrapper and NodeList to
   * visitList.
   */
  void visitWrapper(CallNode node);

  void visitCallback(VariableNode node);

  void visitExpr(ExprNode node);

  void visitClass(ClassNode node);

  void visitBranch(BranchNode node);

  void visitExprList(ExprList node);

  void visitLoop(LoopNode node);

  void visitTerm(Node node);

  void visitField(ClassNode.FieldNode node);

  void visitLink(LinkNode node);

  void visitComponent(Component node);

  void visitBase(BaseNode node);

  void visitElement(ElementNode node);

  void visitValue(ValueNode node);

  void visitExpression(ExpressionNode node);

  void visitFragment(FragmentNode node);

  void visitGroupList(GroupList node);

  void visitText(TextNode node);

  void visitModelDefinition(ModelDefinition node);

  void visitNodeList2(NodeList2 node);

  void visitList(NodeList node);
}
