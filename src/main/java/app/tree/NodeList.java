/*
 * A list of TextNode items that acts as an OwnedNode. setOwner points each item currently in the
 * list at the given LinkNode. Items added later are not updated by it.
 */
package app.tree;

import app.util7.ItemList;

public class NodeList extends ItemList<TextNode> implements OwnedNode
{
  @Override
  public void setOwner(LinkNode owner) {
    for (TextNode node : this)
      node.owner = owner;
  }

  public NodeList() {}

  public NodeList(int capacity) { super(capacity); }

  @Override
  public void accept(NodeVisitor visitor) { visitor.visitList(this); }
}
