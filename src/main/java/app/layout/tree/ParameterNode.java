/*
 * A link node whose level is the index2 field, so updateLevel over a list of these keeps the
 * smallest positive index2. Equality and hashing extend the LinkNode versions with index2.
 */
package app.layout.tree;

import app.tree.LinkNode;
import app.tree.OwnedNode;
import descriptor2.Type;
import syntax.tree.TypeNode;
import text.Formatter;

public class ParameterNode extends LinkNode implements Measured {
  /**
   * The constructor never sets this, so it stays 0 until assigned from outside, and updateLevel
   * skips a 0 level.
   */
  public int index2;

  private static short[] encodedChars = {30705, 30686, 30675, 30657, 30657, 30708, 30683, 30686, 30679, 30708, 30683, 30679, 30686, 30678, 30710, 30679, 30673, 30686, 30675, 30656, 30675, 30662, 30683, 30685, 30684, 30665, 19103, 16594, 16606, 16536, 16535, 16524, 16525, 16522, 16562, 16535, 16528, 16539, 16560, 16523, 16531, 16540, 16539, 16524, 16579, 29689, };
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
    return index2;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) return true;
    if (!(object instanceof ParameterNode)) return false;
    // Two nodes are equal only if super.equals holds and index2 also matches.
    if (!super.equals(object)) return false;
    ParameterNode parameterNode = (ParameterNode) object;
    return (index2 == parameterNode.index2);
  }

  public ParameterNode(TypeNode info, int kind, Type desc, OwnedNode label) {
    super(info, kind, desc, label);
  }

  @Override
  public int hashCode() {
    // Starts from a fixed seed plus the parent hash, then folds in index2 with a multiply-by-31
    // step. For example, a super hash of 0 and index2 of 2 give 65247265 * 31 + 2 = 2022665217;
    // larger inputs wrap around on int overflow.
    int value = 65247265 + super.hashCode();
    value = value * 31 + index2;
    return value;
  }

  @Override
  public String toString() {
    return Formatter.appendAndBuild(new StringBuilder().append(decode(0, 26, 30642)).append(label).append(decode(26, 27, 19135)).append(parent).append(decode(27, 45, 16638)), index2, decode(45, 46, 29572));
  }
}
