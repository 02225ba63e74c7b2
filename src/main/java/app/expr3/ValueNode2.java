/*
 * Wraps a child type as a reference-style node. The scope and location passes swap in rewritten
 * children, output writes a fixed prefix and then the child, and annotations embed the child's
 * string form in a fixed message. It has two notions of sameness: matches uses an exact class test
 * with the equality checker, while equals accepts subclasses and uses the child's own equals.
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
import app.ast2.TextNode;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model.ClassType;
import app.model7.CopyContext;
import app.output.CodeWriter;

public class ValueNode2 extends AbstractRefNode {
  /**
   * Slices 0..14, 14..29 and 29..55 are each decoded with their own key by the calls below.
   */
  private static short[] encodedChars = {4638, 4636, 4637, 4634, 4615, 4636, 4609, 4630, 4619, 4634, 4615, 4723, 4713, 4723, 8033, 8033, 8043, 7942, 7972, 7973, 7970, 7999, 7972, 7993, 7950, 7987, 7970, 7999, 7952, 117, 8, 0, 91, 64, 71, 93, 68, 76, 70, 15, 92, 8, 74, 77, 8, 65, 70, 8, 71, 93, 92, 88, 93, 92, 1};

  public ClassType child;

  public ValueNode2(Coverage context, ClassType child) {
    super(context);
    this.child = child;
  }

  @Override
  public final boolean matches(Object o, EqualityChecker equality) {
    if (o == null) {
      return false;
    }
    if (o == this) {
      return true;
    }
    if (ValueNode2.class != o.getClass()) {
      return false;
    }
    ValueNode2 node = (ValueNode2) o;
    if (!equality.equalMatchers(this.child, node.child)) {
      return false;
    }
    return true;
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
  public void collectInto(RefCollector collector) {
    this.child.setEnclosing(collector);
  }

  @Override
  public CodeWriter apply(CodeWriter output) {
    return output.write(decode(0, 14, 4691)).apply(this.child);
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
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    // Unlike matches, instanceof lets subclass instances compare equal when their children are
    // equal.
    if (!(other instanceof ValueNode2)) {
      return false;
    }
    ValueNode2 node = (ValueNode2) other;
    return this.child.equals(node.child);
  }

  @Override
  public Coverage getCoverage() {
    return Coverage.merge(this, this.child);
  }

  @Override
  public Node getAnnotations() {
    // The child is appended by its string form between slices 14..29 and 29..55.
    return new TextNode(a_2.a(decode(14, 29, 8011)).append(this.child).append(decode(29, 55, 40)).toString());
  }

  @Override
  public ClassNode copy(CopyContext copyContext) {
    // The copy keeps the coverage and maps only the child.
    return new ValueNode2(this.context, copyContext.mapElement(this.child));
  }
}
