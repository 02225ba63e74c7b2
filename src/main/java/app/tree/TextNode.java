/*
 * An OwnedNode holding text, an optional Context2 child, and a back-reference to the owning
 * LinkNode set through setOwner. The owner is left out of equals and hashCode, so comparing or
 * hashing a LinkNode, which uses its parent, never follows the owner link back. The text must be
 * non-null.
 */
package app.tree;

public class TextNode implements OwnedNode {
  private static short[] encodedChars= new short[] { 20698, 20725, 20729, 20720, 20728, 20696, 20729, 20735, 20720,
      20733, 20718, 20733, 20712, 20723, 20718, 20711, 20199 };

  public LinkNode owner;
  public String text;
  public Context2 child;

  public TextNode(String text, Context2 child) {
    this.text = text;
    this.child = child;
  }

  private static String decodeChars(int start, int end, int mask) {
    char[] arrayOfChar = new char[end - start];
    for (int i = 0; i < end - start; i++)
      arrayOfChar[i] = (char)(encodedChars[i + start] ^ mask);
    return new String(arrayOfChar);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other)
      return true;
    if (!(other instanceof TextNode))
      return false;
    TextNode textNode = (TextNode)other;
    // The text is compared first, and a null text here throws.
    if (!this.text.equals(textNode.text))
      return false;
    Context2 context2 = this.child;
    Context2 otherChild = textNode.child;
    if ((context2 != null) ? !context2.equals(otherChild) : (otherChild != null))
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    // The hash starts from (text hash + 544278669) × 31, then multiplies by 31 and adds the
    // child's hash, or 0 for no child.
    int i = (this.text.hashCode() + 544278669) * 31 + 0;
    Context2 context2 = this.child;
    return i * 31 + ((context2 != null) ? context2.hashCode() : 0);
  }

  @Override
  public void setOwner(LinkNode owner) { this.owner = owner; }

  @Override
  public void accept(NodeVisitor visitor) { visitor.visitText(this); }

  @Override
  public String toString() {
    // The fragment from range 0–16, the text and the fragment from range 16–17 are passed to
    // x_2.a, whose result is returned.
    return androidx.appcompat.widget.x_2.a(androidx.activity.result.a_2.a(decodeChars(0, 16, 20636)), this.text,
        decodeChars(16, 17, 20122));
  }
}
