/*
 * A visitable node holding an optional owning TypeNode, a target Type, an inverted flag and a
 * label. toString assembles its text from decoded fragments around these values. The owner part
 * appears only when an owner is set. An inverted node shows the target with one fewer dimension
 * and uses a different suffix. The label is combined last.
 */
package app.tree;

import descriptor2.Type;
import syntax.tree.TypeNode;

public class ExprNode implements PropNode {
  private static short[] encodedChars= new short[] { 29662, 22110, 22135, 22122, 22133, 22137, 22132, 22088, 22137,
      22122, 22137, 22133, 22141, 22124, 22141, 22122, 22115, 17221, 17221, 17221, 17227, 17729 };

  public boolean flag;
  public TypeNode owner;
  public Type target;
  public boolean inverted;
  public String label;

  public ExprNode(TypeNode owner, Type target, boolean inverted, String label) {
    this.owner = owner;
    this.target = target;
    this.inverted = inverted;
    this.label = label;
  }

  /**
   * This constructor leaves owner null, so toString omits the owner part, and flag stays false.
   */
  public ExprNode(Type target, boolean inverted, String label) {
    this.target = target;
    this.inverted = inverted;
    this.label = label;
  }

  /**
   * The second argument is an end index, so (1, 17) yields 16 characters.
   */
  private static String decodeChars(int start, int end, int mask) {
    char[] arrayOfChar = new char[end - start];
    for (int i = 0; i < end - start; i++)
      arrayOfChar[i] = (char)(encodedChars[i + start] ^ mask);
    return new String(arrayOfChar);
  }

  public String getLabel() { return this.label; }

  public void setLabel(String label) { this.label = label; }

  public Type getTarget() { return this.target; }

  @Override
  public void accept(NodeVisitor visitor) { visitor.visitExpr(this); }

  @Override
  public String toString() {
    TypeNode ownerNode = this.owner;
    // The fragments come from fixed ranges: the suffix from 0–1 and the prefix from 1–17. For
    // inverted nodes the suffix is replaced by range 17–21, and range 21–22 is used at the end.
    String suffix = decodeChars(0, 1, 29694);
    String prefix = decodeChars(1, 17, 22040);
    // When present, the owner is placed between the prefix and the suffix fragment.
    if (ownerNode != null) {
      prefix = androidx.activity.result.a_2.a(prefix).append(this.owner).append(suffix).toString();
    }
    StringBuilder stringBuilder;
    if (this.inverted) {
      stringBuilder = androidx.activity.result.a_2.a(prefix);
      // A target with 2 dimensions is printed here with 1.
      Type targetType = this.target;
      // only the last element of the target is shown
      stringBuilder.append(targetType.withDimensions(targetType.getDimensions() - 1));
      suffix = decodeChars(17, 21, 17259);
    } else {
      stringBuilder = androidx.activity.result.a_2.a(prefix);
      stringBuilder.append(this.target);
    }
    // The built text, the label and the fragment from range 21–22 are passed to x_2.a, whose
    // result is returned.
    return androidx.appcompat.widget.x_2.a(androidx.activity.result.a_2.a(stringBuilder.append(suffix).toString()),
        this.label, decodeChars(21, 22, 17724));
  }
}
