/*
 * A BaseInfo subtype that adds an outer Element and a list of FieldNode members, visited through
 * visitClass. The constructor passes the type node, flags, name, signature and value node on to
 * BaseInfo.
 */
package app.tree;

import descriptor2.Element;
import nodes.ExprNode;
import syntax.tree.TypeNode;

import java.util.List;

public class ClassNode extends BaseInfo
{
  public Element outer;
  public List<FieldNode> methods;

  public ClassNode(TypeNode typeNode, int flags, String name, String signature, Element outer, List<FieldNode> methods, ValueNode valueNode) {
    super(typeNode, flags, name, signature, valueNode);
    this.outer = outer;
    this.methods = methods;
  }

  @Override
  public void accept(NodeVisitor visitor) { visitor.visitClass(this); }

  /**
   * A nested visitable holding an access int, a name, an ExprNode description and a ValueNode. It
   * dispatches to visitField.
   */
  public static class FieldNode
    implements Visitable
  {
    public int access;
    public String name;
    public ExprNode desc;
    public ValueNode value;

    public FieldNode(int access, String name, ExprNode desc, ValueNode value) {
      this.access = access;
      this.name = name;
      this.desc = desc;
      this.value = value;
    }

    @Override
    public void accept(NodeVisitor visitor) { visitor.visitField(this); }
  }
}
