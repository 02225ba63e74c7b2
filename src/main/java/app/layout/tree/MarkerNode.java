/*
 * A looping term node that copies its block's minLevel at construction and keeps LoopNode
 * behaviour for everything else. It adds a debug toString showing the name and level.
 */
package app.layout.tree;

import app.tree.LoopNode;
import descriptor2.Element;
import descriptor2.Visitable;
import syntax.tree.TypeNode;
import text.Formatter;

public class MarkerNode extends LoopNode implements Term {
  public int level;

  private static short[] encodedChars = {19841, 19886, 19875, 19889, 19889, 19844, 19883, 19886, 19879, 19851, 19884, 19894, 19879, 19888, 19876, 19875, 19873, 19879, 19846, 19879, 19873, 19886, 19875, 19888, 19875, 19894, 19883, 19885, 19884, 19897, 21188, 21192, 21134, 21121, 21146, 21147, 21148, 21156, 21121, 21126, 21133, 21158, 21149, 21125, 21130, 21133, 21146, 21205, 17098, };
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

  public MarkerNode(TypeNode info, int kind, String desc, String name, Visitable condition, Element target, Block scope) {
    super(info, kind, desc, name, condition, target, scope);
    // A null scope gives level 0, matching Block's unset value. Otherwise the level is a copy that
    // later updateLevel calls do not refresh.
    level = scope == null ? 0 : scope.minLevel;
  }

  @Override
  public String toString() {
    return Formatter.appendAndBuild(new StringBuilder().append(decode(0, 30, 19906)).append(name).append(decode(30, 48, 21224)), level, decode(48, 49, 17079));
  }
}
