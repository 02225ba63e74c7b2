/*
 * A small Definition built from a class file and its enclosing Block, holding name, location,
 * fields, nested types, level and meta. Several Definition methods are fixed: position is always 0
 * and setPosition does nothing, base and scope are always null, and setOwner discards its
 * argument. Visitors reach this node through visitCallback. meta can be given at construction or
 * later through setMeta.
 */
package app.layout.tree;

import app.text5.ElementInfo;
import app.tree.Group;
import app.tree.NodeVisitor;
import app.tree.PropNode;
import classfile.ClassFile;
import descriptor2.Descriptive;
import descriptor2.Element;
import descriptor2.Type;
import text.Formatter;

import java.util.Map;

public class VariableNode implements Definition, Group {
  public int level;
  public Block block;
  public ElementInfo location;
  public ClassFile source;
  public String name;
  public Map<String, Element> nestedTypes;
  public Map<String, Descriptive> fields;
  public app.tree3.Element meta;

  private static short[] encodedChars = {16827, 16788, 16793, 16779, 16779, 16830, 16785, 16788, 16797, 16827, 16791, 16790, 16779, 16780, 16778, 16781, 16795, 16780, 16791, 16778, 16828, 16797, 16795, 16788, 16793, 16778, 16793, 16780, 16785, 16791, 16790, 16771, 19804, 19792, 19734, 19737, 19714, 19715, 19716, 19772, 19737, 19742, 19733, 19774, 19717, 19741, 19730, 19733, 19714, 19789, 30286, };
  // XOR-decodes the table slice [from, to) with the given key.
  private static String decode(int from, int to, int key) {
        char[] chars = new char[to - from];
        for (int i = 0; i < to - from; ++i) {
            chars[i] = (char) ((int) encodedChars[from + i] ^ (int) key);
        }
        return new String(chars);
    }
  @Override public app.tree3.Element getMeta() { return meta; }


  @Override
  public void accept(NodeVisitor visitor) {
    visitor.visitCallback(this);
  }

  @Override
  public int getLevel() {
    return level;
  }

  @Override
  public Map<String, Descriptive> getFields() {
    return fields;
  }

  @Override
  public Type getScope() {
    return null;
  }

  @Override
  public void setPosition(int position) {}

  @Override
  public Element getBase() {
    return null;
  }

  @Override
  public int getPosition() {
    return 0;
  }

  @Override
  public ElementInfo getLocation() {
    return location;
  }

  @Override
  public Map<String, Element> getNestedTypes() {
    return nestedTypes;
  }

  @Override
  public Block getBlock() {
    return block;
  }

  @Override
  public ClassFile getSource() {
    return source;
  }

  @Override
  public void setOwner(PropNode owner) {}

  @Override
  public String toString() {
    // The debug text includes the name and the level.
    return Formatter.appendAndBuild(new StringBuilder().append(decode(0, 32, 16888)).append(name).append(decode(32, 50, 19824)), level, decode(50, 51, 30259));
  }

  /**
   * condition must be non-null because its name is read and cast to String first; object becomes
   * the initial meta.
   */
  public VariableNode(Block block, ElementInfo visitable, ClassFile condition, Map<String, Descriptive> fields, Map<String, Element> nestedTypes, int level, app.tree3.Element object) {
    String name = (String) condition.name;
    this.name = name;
    meta = object;
    this.block = block;
    location = visitable;
    source = condition;
    this.fields = fields;
    this.nestedTypes = nestedTypes;
    this.level = level;
  }

  /**
   * Same as the full constructor, with meta left null until setMeta is called.
   */
  public VariableNode(Block block, ElementInfo visitable, ClassFile condition, Map<String, Descriptive> fields, Map<String, Element> nestedTypes, int level) {
    this(block, visitable, condition, fields, nestedTypes, level, null);
  }

    @Override public void setMeta(app.tree3.Element object) { meta = object; }
}
