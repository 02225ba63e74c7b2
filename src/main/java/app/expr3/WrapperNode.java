/*
 * Wraps a child type that takes part in scope substitution, location rewriting, reference
 * collection, coverage and copying, though output writes only a fixed three-character text without
 * it. Annotations are a fixed text from the rest of the table, and the node reports itself as not
 * sealed.
 */
package app.expr3;

import app.model.ClassNode;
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

public class WrapperNode extends BaseNode {
  private static short[] encodedChars = {7990, 7937, 7952, 7124, 7117, 7116, 7102, 7116, 7163, 7146};


  public ClassType child;

  public WrapperNode(Coverage context, ClassType child) {
    super(context);
    this.child = child;
  }

  @Override
  public boolean isSealed() {
    // Returns false here whatever the child is.
    return false;
  }

  @Override
  public final boolean matches(Object o, EqualityChecker equality) {
    if (o == null) {
      return false;
    }
    if (o == this) {
      return true;
    }
    if (WrapperNode.class != o.getClass()) {
      return false;
    }
    WrapperNode node = (WrapperNode) o;
    // Matching needs the exact class and a child judged equal by the checker.
    if (!equality.equalMatchers(this.child, node.child)) {
      return false;
    }
    return true;
  }

  @Override
  public CodeWriter apply(CodeWriter output) {
    // Only slice 0..3 is written; no separator or child follows.
    return output.write(decode(0, 3, 8036));
  }

  @Override
  public void collectInto(RefCollector collector) {
    this.child.setEnclosing(collector);
  }

  @Override
  public void setScope(Environment2 enclosing, ConstraintMap wildcards) {
    // substitute may return a new type, which replaces the field.
    this.child = this.child.substitute(enclosing, wildcards, this.owner);
  }

  @Override
  public void setLocation(AccessVisitor visitor, ConstraintMap wildcards) {
    this.child = visitor.rewriteExpression(this.child, wildcards, this.owner, AccessMode.DEFAULT);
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
    return new WrapperNode(this.context, copyContext.mapElement(this.child));
  }

  @Override
  public Node getAnnotations() {
    // Slice 3..10 is decoded with a different key from the one used for the output slice.
    return new TextNode(decode(3, 10, 7070));
  }
}
