/*
 * An item list of Context2 values that is itself a Context2, carrying a Type and dispatching to
 * visitBase.
 */
package app.tree;

import app.util7.ItemList;
import descriptor2.Type;

public class BaseNode extends ItemList<Context2> implements Context2 {
  public Type info;

  public BaseNode(Type info) { this.info = info; }

  @Override
  public void accept(NodeVisitor visitor) { visitor.visitBase(this); }
}
