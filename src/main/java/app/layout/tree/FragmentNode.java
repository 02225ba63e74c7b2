/*
 * A looping term node tied to a fragment ClassType. It copies its block's minLevel once, always
 * reports itself as void and dispatches to the visitor's fragment callback.
 */
package app.layout.tree;

import app.tree.LoopNode;
import app.tree.NodeVisitor;
import descriptor2.ClassType;
import descriptor2.Element;
import descriptor2.Visitable;
import syntax.tree.TypeNode;
import text.Formatter;

public class FragmentNode extends LoopNode implements Term {
  public int level;
  public ClassType fragment;

  private static short[] encodedChars = {24407, 24440, 24437, 24423, 24423, 24402, 24445, 24440, 24433, 24407, 24440, 24437, 24423, 24423, 24400, 24433, 24439, 24440, 24437, 24422, 24437, 24416, 24445, 24443, 24442, 24431, 18321, 18333, 18395, 18388, 18383, 18382, 18377, 18417, 18388, 18387, 18392, 18419, 18376, 18384, 18399, 18392, 18383, 18304, 21200, };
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

  public FragmentNode(TypeNode info, int kind, String desc, String name, Visitable condition, ClassType fragment, Element target, Block scope) {
    super(info, kind, desc, name, condition, target, scope);
    this.fragment = fragment;
    // A null scope gives level 0, the value Block uses for unset. Otherwise the block's current
    // minLevel is copied once and is not refreshed afterwards.
    level = scope == null ? 0 : scope.minLevel;
  }

  @Override
  public boolean isVoid() {
    // Returns true no matter which fragment, condition or target was passed in.
    return true;
  }

  @Override
  public void accept(NodeVisitor visitor) {
    visitor.visitFragment(this);
  }

  @Override
  public String toString() {
    // The debug text includes the name and the level.
    return Formatter.appendAndBuild(new StringBuilder().append(decode(0, 26, 24340)).append(name).append(decode(26, 44, 18365)), level, decode(44, 45, 21165));
  }
}
