/*
 * List hooks that keep each ContainerNode's owner and index matching its place in the list, detach
 * removed or replaced nodes by setting owner to null and index to -1, and call the owning Group's
 * invalidate after every change.
 */
package app.types;

import app.classpath.FreezableList;
import java.util.Objects;

public final class GroupList extends FreezableList {
  public final Group owner;
  public GroupList(Group owner) {
    this.owner = owner;
  }
  @Override
  public void onSet(int index, Object element) {
    var node = (ContainerNode) element;
    var oldNode = (ContainerNode) items.get(index);
    oldNode.owner = null;
    oldNode.index = -1;
    node.owner = this.owner;
    node.index = index;
    this.owner.invalidate();
  }
  @Override
  public void onAdd(int index, Object element, boolean isAtEnd) {
    var node = (ContainerNode) element;
    node.owner = this.owner;
    node.index = index;
    // An insert before the end shifts later nodes, so every node after index is renumbered to its
    // position.
    if (!isAtEnd) {
      var i = index + 1;
      while (i < size()) {
        var other = (ContainerNode) get(i);
        other.index = i;
        i++;
      }
    }
    this.owner.invalidate();
  }
  @Override
  public void onRemove(int index, Object element) {
    var node = (ContainerNode) element;
    node.owner = null;
    node.index = -1;
    // Nodes from index on are renumbered to their current positions.
    for (var i = index; i < size(); i++) {
      ((ContainerNode) get(i)).index = i;
    }
    this.owner.invalidate();
  }
  @Override
  public void onClear() {
    for (var i = 0; i < size(); i++) {
      ((ContainerNode) get(i)).owner = null;
      ((ContainerNode) get(i)).index = -1;
      Objects.requireNonNull((ContainerNode) get(i));
    }
    this.owner.invalidate();
  }
}
