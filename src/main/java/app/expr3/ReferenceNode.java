/*
 * Holds a child type and a prioritized binding. The scope and location passes rewrite the child in
 * place, output writes a fixed prefix followed by the child, and annotations wrap both the child
 * and the binding in an OptionalNode.
 */
package app.expr3;

import app.model.ClassNode;
import app.access.AccessMode;
import app.access.AccessVisitor;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.PrioritizedItem;
import analysis.RefCollector;
import app.ast2.OptionalNode;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model.ClassType;
import app.model7.CopyContext;
import app.output.CodeWriter;

public class ReferenceNode extends AbstractRefNode {
  private static short[] encodedChars = {1660, 1662, 1663, 1656, 1637, 1662, 1635, 1652, 1663, 1637, 1652, 1635, 1553, 1547, 1553};
  /**
   * Final and shared by copies; it feeds the annotations but plays no part in matching.
   */
  public final PrioritizedItem binding;

  public ClassType child;

  public ReferenceNode(Coverage context, ClassType child, PrioritizedItem binding) {
    super(context);
    this.child = child;
    this.binding = binding;
  }

  @Override
  public final boolean matches(Object o, EqualityChecker equality) {
    if (o == null) {
      return false;
    }
    if (o == this) {
      return true;
    }
    if (ReferenceNode.class != o.getClass()) {
      return false;
    }
    ReferenceNode node = (ReferenceNode) o;
    // Matching is by child alone through the checker, so differences in binding are ignored.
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
    // The visitor may return a different child, which replaces the field under the DEFAULT access
    // mode.
    this.child = visitor.rewriteExpression(this.child, wildcards, this.owner, AccessMode.DEFAULT);
  }

  @Override
  public void collectInto(RefCollector collector) {
    this.child.setEnclosing(collector);
  }

  @Override
  public CodeWriter apply(CodeWriter output) {
    // The prefix comes from the whole 15-entry table, decoded with one key.
    return output.write(decode(0, 15, 1585)).apply(this.child);
  }

  @Override
  public Node getAnnotations() {
    return new OptionalNode(this.context, this.child, this.binding);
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
    // Only the child goes through the copy context; the binding object is reused as it is.
    return new ReferenceNode(this.context, copyContext.mapElement(this.child), this.binding);
  }
}
