/*
 * Abstract BaseNode that makes subclasses provide readable and settable ColumnMode bindings, an
 * active flag and a ClassNode context.
 */
package app.expr3;

import analysis.ColumnMode;
import app.coverage.Coverage;
import app.model.ClassNode;

public abstract class BaseNode2 extends BaseNode {
  public BaseNode2(Coverage context) {
    super(context);
  }

  public abstract ColumnMode getBindings();

  public abstract void setBindings(ColumnMode bindings);

  public abstract boolean isActive();

  public abstract ClassNode getContext();
}
