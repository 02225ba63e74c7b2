/*
 * A typed owner of ContainerNode children; GroupList calls invalidate after each change to them.
 */
package app.types;

import java.util.List;

public interface Group extends Annotatable,TypeVariableFactory {
  TypeNode getType();
  List<ContainerNode> getChildren();
  void invalidate();
}
