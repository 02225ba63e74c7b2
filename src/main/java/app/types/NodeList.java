/*
 * One list class serving two kinds of owner, chosen by the constructor and recorded in kind. With
 * kind 0 it holds Annotation entries of a MethodSignature and keeps their ownerMethod pointing at
 * it; with kind 1 it holds TypeVariable entries of an Annotatable, keeping declarer and index in
 * step with list positions.
 */
package app.types;

import app.classpath.FreezableList;

public final class NodeList extends FreezableList {
  public final int kind;
  public final Object owner;
  public NodeList(Annotatable owner) {
    super();
    this.kind = 1;
    this.owner = owner;
  }
  public NodeList(MethodSignature owner) {
    super();
    this.kind = 0;
    this.owner = owner;
  }
  @Override
  public void onSet(int index, Object element) {
    // Replacement detaches the old entry before linking the new one to the owner.
    switch (kind) {
      case 0 -> {
        var node = (Annotation) element;
        ((Annotation) items.get(index)).ownerMethod = null;
        node.ownerMethod = (MethodSignature) owner;
      }
      default -> {
        var node = (TypeVariable) element;
        var oldNode = (TypeVariable) items.get(index);
        oldNode.declarer = null;
        oldNode.index = -1;
        node.declarer = (Annotatable) owner;
        node.index = index;
      }
    }
  }
  @Override
  public void onAdd(int index, Object element, boolean isAtEnd) {
    switch (kind) {
      case 0 -> {
        var node = (Annotation) element;
        node.ownerMethod = (MethodSignature) owner;
      }
      default -> {
        var node = (TypeVariable) element;
        node.declarer = (Annotatable) owner;
        node.index = index;
        // Only type variables carry indexes, so only this branch renumbers the nodes after an
        // insert that is not at the end.
        if (!isAtEnd) {
          var i = index + 1;
          while (i < size()) {
            var other = (TypeVariable) get(i);
            other.index = i;
            i++;
          }
        }
      }
    }
  }
  @Override
  public void onRemove(int index, Object element) {
    switch (kind) {
      case 0 -> {
        var node = (Annotation) element;
        node.ownerMethod = null;
      }
      default -> {
        var node = (TypeVariable) element;
        node.declarer = null;
        node.index = -1;
        for (var i = index; i < size(); i++) {
          ((TypeVariable) get(i)).index = i;
        }
      }
    }
  }
  @Override
  public void onClear() {
    switch (kind) {
      // Clearing unlinks method annotations; the type-variable branch does nothing.
      case 0 -> {
        for (var index = 0; index < size(); index++) {
          var node = (Annotation) get(index);
          node.ownerMethod = null;
        }
      }
      default -> {
      }
    }
  }
}
