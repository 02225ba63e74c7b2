/*
 * Models a multi-way branch on a child expression, where each entry group of the table maps to a
 * child item and item 0 is the fallback. Output writes a header containing the child, one line per
 * group naming its target item, a fallback line, and then a closing fragment. Matching and copying
 * consider only the child, and the binding table object is passed to copies unchanged.
 */
package app.expr3;

import app.model.ClassNode;
import androidx.activity.result.a_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model.ClassType;
import app.model7.CopyContext;
import app.opcode.Group;
import app.opcode.TableSource;
import app.output.CodeWriter;

public class ListNode extends BaseNode {
  private static short[] encodedChars = {3244, 3240, 3254, 3243, 3260, 3255, 3327, 3319, 7601, 7608, 7651, 380, 5237, 5174, 5172, 5158, 5168, 5237, 2711, 2701, 2762, 2754, 2777, 2754, 2701, 1601, 1541, 1540, 1543, 1536, 1556, 1549, 1557, 1627, 1601, 1542, 1550, 1557, 1550, 1601, 1732, 1738, 1768, 1767, 1710, 1789, 1705, 1770, 1766, 1767, 1791, 1772, 1787, 1789, 1705, 1768, 1705, 1787, 1768, 1790, 1705, 1786, 1790, 1760, 1789, 1770, 1761, 1705, 1786, 1789, 1768, 1789, 1772, 1764, 1772, 1767, 1789, 1705, 1789, 1766, 1705, 1768, 1705, 1786, 1789, 1787, 1788, 1770, 1789, 1788, 1787, 1772, 1773, 1705, 1786, 1789, 1768, 1789, 1772, 1764, 1772, 1767, 1789};
  /**
   * Its entries, in iteration order, line up with items 1..n, so apply calls itemAt once per entry
   * plus once more for item 0.
   */
  public final TableSource bindings;

  public ClassType child;

  public ListNode(Coverage context, ClassType child, TableSource bindings) {
    super(context);
    this.child = child;
    this.bindings = bindings;
  }

  @Override
  public final boolean matches(Object o, EqualityChecker equality) {
    if (o == null) {
      return false;
    }
    if (o == this) {
      return true;
    }
    if (ListNode.class != o.getClass()) {
      return false;
    }
    ListNode node = (ListNode) o;
    // Only the child is compared, so two nodes with different binding tables still match.
    if (!equality.equalMatchers(this.child, node.child)) {
      return false;
    }
    return true;
  }

  @Override
  public void collectInto(RefCollector collector) {
    this.child.setEnclosing(collector);
  }

  @Override
  public void setScope(Environment2 enclosing, ConstraintMap wildcards) {
    this.child = this.child.substitute(enclosing, wildcards, this.owner);
  }

  @Override
  public void setLocation(AccessVisitor visitor, ConstraintMap wildcards) {
    this.child = visitor.rewriteExpression(this.child, wildcards, this.owner, AccessMode.DEFAULT);
  }

  @Override
  public CodeWriter apply(CodeWriter output) {
    output.write(decode(0, 8, 3295)).apply(this.child).write(decode(8, 11, 7576)).newLine();
    // Item 0 is the default branch; the entries map to items 1..n.
    int index = 1;
    // With three groups, itemAt is called for indexes 1, 2 and 3 in turn, leaving index at 4; the
    // one-character slice 11..12 closes each of these lines and the fallback line too.
    for (Group group : this.bindings.getEntries()) {
      String justify = itemAt(index).getMembers().getName();
      output.write(a_2.a(decode(12, 18, 5205)).append(group.values).append(decode(18, 25, 2733)).append(justify).append(decode(11, 12, 327)).toString()).newLine();
      index++;
    }
    String className = this.itemAt(0).getMembers().getName();
    output.write(a_2.a(decode(25, 40, 1633)).append(className).append(decode(11, 12, 327)).toString()).writeSeparator();
    output.write(decode(40, 41, 1721)).writeSeparator();
    return output;
  }

  @Override
  public Node getAnnotations() {
    // Annotations are never produced for this node; every call throws.
    throw new RuntimeException(decode(41, 103, 1673));
  }

  // XOR-decodes the slice [start, end) of the character table with the given key.
  private static String decode(int start, int end, int key) {
    char[] chars = new char[end - start];
    for (int index = 0; index < end - start; index++) {
      chars[index] = (char) (encodedChars[start + index] ^ key);
    }
    return new String(chars);
  }

  @Override
  public Coverage getCoverage() {
    return Coverage.merge(this, this.child);
  }

  @Override
  public ClassNode copy(CopyContext copyContext) {
    // The child is remapped through the copy context, while the same bindings object is passed on.
    return new ListNode(this.context, copyContext.mapElement(this.child), this.bindings);
  }

  @Override
  public boolean isSealed() {
    return false;
  }
}
