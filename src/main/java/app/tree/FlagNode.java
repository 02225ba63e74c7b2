/*
 * A visitable that is a SingleItem of Group. isVoid answers false unless an implementation
 * overrides it.
 */
package app.tree;

import app.util7.SingleItem;

public interface FlagNode extends Visitable, SingleItem<Group> {
  default boolean isVoid() {
    return false;
  }
}
