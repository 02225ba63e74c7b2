/*
 * A term node that copies the minimum level of its enclosing Block at construction and dispatches
 * to the visitor's element callback. toString builds a debug text from the name and that level.
 */
package app.layout.tree;

import app.tree.BaseInfo;
import app.tree.NodeVisitor;
import syntax.tree.TypeNode;
import text.Formatter;

public class ElementNode extends BaseInfo implements Term {
  public int level;

  private static short[] encodedChars = {29732, 29707, 29702, 29716, 29716, 29729, 29710, 29707, 29698, 29734, 29705, 29705, 29704, 29715, 29702, 29715, 29710, 29704, 29705, 29731, 29698, 29700, 29707, 29702, 29717, 29702, 29715, 29710, 29704, 29705, 29724, 23745, 23757, 23691, 23684, 23711, 23710, 23705, 23713, 23684, 23683, 23688, 23715, 23704, 23680, 23695, 23688, 23711, 23760, 28900, };

  // XOR-decodes the table slice [from, to) with the given key.
  private static String decode(int from, int to, int key) {
        char[] chars = new char[to - from];
        for (int i = 0; i < to - from; ++i) {
            chars[i] = (char) ((int) encodedChars[from + i] ^ (int) key);
        }
        return new String(chars);
    }

  @Override
  public int getLevel() {
    return level;
  }

  /**
   * scope must be non-null here, unlike FragmentNode, MarkerNode and ReferenceNode, which fall
   * back to level 0 when scope is null.
   */
  public ElementNode(TypeNode info, int kind, String desc, String name, Block scope) {
    super(info, kind, desc, name, scope);
    // The level is a snapshot: later updateLevel calls on the block do not change it.
    level = scope.minLevel;
  }

  @Override
  public void accept(NodeVisitor visitor) {
    visitor.visitElement(this);
  }

  @Override
  public String toString() {
    return Formatter.appendAndBuild(new StringBuilder().append(decode(0, 31, 29799)).append(name).append(decode(31, 49, 23789)), level, decode(49, 50, 28825));
  }
}
