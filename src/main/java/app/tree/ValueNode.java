/*
 * A visitable pair of a name and a FlagNode type. accept dispatches to visitValue.
 */
package app.tree;

public class ValueNode implements Visitable {
  public String name;
  public FlagNode type;

  public ValueNode(String name, FlagNode type) {
    this.name = name;
    this.type = type;
  }

  @Override
  public void accept(NodeVisitor visitor) { visitor.visitValue(this); }
}
