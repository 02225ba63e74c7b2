/*
 * A visitable SingleItem of TextNode that can be told which LinkNode owns it. LinkNode's
 * constructor calls setOwner on its parent.
 */
package app.tree;

import app.util7.SingleItem;

public interface OwnedNode extends Visitable, SingleItem<TextNode> {
  void setOwner(LinkNode owner);
}
