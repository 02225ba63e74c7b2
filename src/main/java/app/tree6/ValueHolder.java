/*
 * NodeRewriter subclass, built with the argument 6, that adds a single public value field.
 */
package app.tree6;

import app.rewrite.NodeRewriter;

public class ValueHolder extends NodeRewriter {
  public Object value;

  public ValueHolder() {
    super(6);
  }
}
