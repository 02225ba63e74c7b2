/*
 * A class-node term that copies its block's minLevel at construction. A nested Slot field node
 * carries an integer index. Both build debug toString texts from the name and the level or index.
 */
package app.layout.tree;

import app.tree.ClassNode;
import app.tree.ValueNode;
import descriptor2.Element;
import nodes.ExprNode;
import syntax.tree.TypeNode;
import text.Formatter;

public class ReferenceNode extends ClassNode implements Term {
  public int level;

  private static short[] encodedChars = {23534, 23489, 23500, 23518, 23518, 23531, 23492, 23489, 23496, 23528, 23491, 23512, 23488, 23529, 23496, 23502, 23489, 23500, 23519, 23500, 23513, 23492, 23490, 23491, 23510, 21947, 21943, 22001, 22014, 21989, 21988, 21987, 21979, 22014, 22009, 22002, 21977, 21986, 22010, 22005, 22002, 21989, 21930, 19096, };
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

  public ReferenceNode(TypeNode info, int kind, String desc, String name, Element target, Block scope) {
    // null is passed for the ClassNode argument that follows target.
    super(info, kind, desc, name, target, null, scope);
    // A null scope gives 0; otherwise minLevel is copied once and not refreshed afterwards.
    level = scope == null ? 0 : scope.minLevel;
  }

  @Override
  public String toString() {
    return Formatter.appendAndBuild(new StringBuilder().append(decode(0, 25, 23469)).append(name).append(decode(25, 43, 21911)), level, decode(43, 44, 19173));
  }

  /**
   * A field node extended with an integer index, which its toString prints after the name.
   */
  public static class Slot extends ClassNode.FieldNode {
    public int index;

    private static short[] encodedChars = {22864, 22911, 22898, 22880, 22880, 22869, 22906, 22911, 22902, 22864, 22908, 22909, 22880, 22887, 22898, 22909, 22887, 22888, 23939, 23961, 23939, 18698, };
    // XOR-decodes the table slice [from, to) with the given key.
    private static String decode(int from, int to, int key) {
        char[] chars = new char[to - from];
        for (int i = 0; i < to - from; ++i) {
            chars[i] = (char) ((int) encodedChars[from + i] ^ (int) key);
        }
        return new String(chars);
    }

    /**
     * The index is kept only in this class; the superclass receives kind, name, desc and
     * signature.
     */
    public Slot(int kind, String name, int index, ExprNode desc, ValueNode signature) {
      super(kind, name, desc, signature);
      this.index = index;
    }

    @Override
    public String toString() {
      return Formatter.appendAndBuild(new StringBuilder().append(decode(0, 18, 22803)).append(name).append(decode(18, 21, 23971)), index, decode(21, 22, 18807));
    }
  }
}
