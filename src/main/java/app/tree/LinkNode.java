/*
 * A Group node linking an index, an optional owner TypeNode, a label Type and a parent OwnedNode.
 * Building one makes it the parent's owner, so the parent's text nodes point back to it. equals
 * and hashCode both use all four fields, and toString joins decoded fragments with the label and
 * the parent.
 */
package app.tree;

import descriptor2.Type;
import syntax.tree.TypeNode;

public class LinkNode implements Group
{
  private static short[] encodedChars = { 20970, 20933, 20937, 20928, 20936, 20968, 20937, 20943, 20928, 20941, 20958, 20941, 20952, 20933, 20931, 20930, 20951, 20028, 17103 };

  public int index;

  public TypeNode owner;
  public Type label;
  public OwnedNode parent;

  public LinkNode(TypeNode owner, int index, Type label, OwnedNode parent) {
    this.index = index;
    this.owner = owner;
    this.label = label;
    this.parent = parent;
    // The parent must be non-null. Every field is assigned before setOwner runs, so the parent
    // sees a fully set link.
    parent.setOwner(this);
  }

  private static String decodeChars(int index, int count, int mask) {
    char[] chars = new char[count - index];
    for (int i = 0; i < count - index; i++)
      chars[i] = (char)(encodedChars[i + index] ^ mask);
    return new String(chars);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof LinkNode)) return false;
    LinkNode otherLink= (LinkNode)other;
    if (this.index != otherLink.index) return false;
    TypeNode ownerNode= this.owner;
    if ((ownerNode != null) ? !ownerNode.equals(otherLink.owner) : (otherLink.owner != null)) return false;
    // The owner may be null, but parent and label must be non-null here.
    if (!this.parent.equals(otherLink.parent)) return false;
    if (!this.label.equals(otherLink.label)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // The fields are combined with multiplier 31 in a fixed order: index, then owner (0 when
    // null), then label, then parent. These are the same fields equals compares, so equal links
    // hash alike.
    int j = (this.index + 327494460) * 31;
    TypeNode typeNode = this.owner;
    j+= (typeNode != null) ? typeNode.hashCode() : 0;
    int i = (j * 31) + this.label.hashCode();
    return i * 31 + this.parent.hashCode();
  }

  @Override
  public void accept(NodeVisitor visitor) { visitor.visitLink(this); }

  /**
   * The output is the fragment from range 0–17, the label, the fragment from 17–18, the parent,
   * and the fragment from 18–19.
   */
  @Override
  public String toString() { return androidx.activity.result.a_2.a(decodeChars(0, 17, 20908))
      .append(this.label)
      .append(decodeChars(17, 18, 19996)).append(this.parent)
      .append(decodeChars(18, 19, 17074)).toString(); }
}
