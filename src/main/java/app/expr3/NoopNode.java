/*
 * A node that carries only its coverage context: the scope, location and collection passes leave
 * it unchanged, output writes a fixed line naming item 0, and annotations are a fixed text.
 */
package app.expr3;

import app.model.ClassNode;
import androidx.activity.result.a_2;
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

public class NoopNode extends BaseNode {
  private static short[] encodedChars = {6715, 6713, 6708, 6708, 6744, 3737, 10480, 10473, 10472, 10394, 10489, 10459, 10454, 10454};

  public NoopNode(Coverage coverage) {
    super(coverage);
  }

  @Override
  public void setScope(Environment2 scope, ConstraintMap constraintMap) {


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
    // Any other NoopNode matches because there is no state to compare; subclasses never do.
    return NoopNode.class == o.getClass();
  }

  @Override
  public CodeWriter apply(CodeWriter output) {
    // Requires an item at index 0; its member name sits between two fixed fragments before the
    // separator.
    String className = this.itemAt(0).getMembers().getName();
    return output.write(a_2.a(decode(0, 5, 6776)).append(className).append(decode(5, 6, 3746)).toString()).writeSeparator();
  }

  @Override
  public void collectInto(RefCollector collector) {

  }

  @Override
  public Node getAnnotations() {
    return new TextNode(decode(6, 14, 10426));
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
    // Nothing needs mapping, so the copy is a fresh node with the same coverage.
    return new NoopNode(this.context);
  }
}
