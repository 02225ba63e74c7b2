/*
 * A stateless node with UNKNOWN coverage: every pass is a no-op, output is a fixed three-character
 * text followed by a separator, and annotations are the empty TextNode.
 */
package app.expr3;

import app.model.ClassNode;
import app.access.AccessVisitor;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import app.ast2.TextNode;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model7.CopyContext;
import app.output.CodeWriter;

public class RootNode extends BaseNode {
  private static short[] encodedChars = {8037, 8036, 8059};

  /**
   * Takes no arguments, so every instance has UNKNOWN coverage and copies need no context.
   */
  public RootNode() {
    super(Coverage.UNKNOWN);
  }

  @Override
  public void setScope(Environment2 scope, ConstraintMap wildcards) {



  }

  @Override
  public void setLocation(AccessVisitor visitor, ConstraintMap wildcards) {



  }

  @Override
  public final boolean matches(Object o, EqualityChecker equality) {
    if (o == null) {
      return false;
    }
    if (o == this) {
      return true;
    }
    // Any RootNode matches any other, since there is no state to compare.
    return RootNode.class == o.getClass();
  }

  @Override
  public CodeWriter apply(CodeWriter output) {
    return output.write(decode(0, 3, 7979)).writeSeparator();
  }

  @Override
  public void collectInto(RefCollector collector) {

  }

  @Override
  public Node getAnnotations() {
    return TextNode.EMPTY;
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
    return this.context;
  }

  @Override
  public ClassNode copy(CopyContext copyContext) {
    // The copy context is ignored; a new root is equivalent to this one under matches.
    return new RootNode();
  }
}
