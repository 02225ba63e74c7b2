/*
 * A Definition built from a class file and its enclosing Block, like ExpressionNode but with no
 * scope type or type name. Position starts as the class file's access flags and can be replaced
 * through setPosition. owner and meta begin null until setOwner and setMeta. getBase returns
 * parent rather than superType, and visitors reach this node through visitModelDefinition.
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
import descriptor2.Visitable;
import syntax.tree.TypeNode;
import text.Formatter;

import java.util.Map;

public class ModelDefinition implements Definition, Group {
  public int position;
  public TypeNode context;
  public PropNode owner;
  public Element superType;
  public String name;
  public app.tree3.Element meta;
  public Block block;
  public ElementInfo location;
  public ClassFile source;
  public Element parent;
  public int level;

  private static short[] encodedChars = {20783, 20736, 20749, 20767, 20767, 20778, 20741, 20736, 20745, 20783, 20739, 20738, 20767, 20760, 20766, 20761, 20751, 20760, 20739, 20766, 20776, 20745, 20751, 20736, 20749, 20766, 20749, 20760, 20741, 20739, 20738, 20759, 21263, 21251, 21317, 21322, 21329, 21328, 21335, 21359, 21322, 21325, 21318, 21357, 21334, 21326, 21313, 21318, 21329, 21278, 30680, };
  // XOR-decodes the table slice [from, to) with the given key.
  private static String decode(int from, int to, int key) {
        char[] chars = new char[to - from];
        for (int i = 0; i < to - from; ++i) {
            chars[i] = (char) ((int) encodedChars[from + i] ^ (int) key);
        }
        return new String(chars);
    }
  @Override public app.tree3.Element getMeta() { return meta; }

  public Map<String, Element> nestedTypes;
  public Map<String, Descriptive> fields;
  public Visitable kind;

  @Override
  public Map<String, Descriptive> getFields() {
    return fields;
  }

  @Override
  public Type getScope() {
    // Always null, so callers of Definition.getScope must handle null for this kind.
    return null;
  }

  @Override
  public ElementInfo getLocation() {
    return location;
  }

  @Override
  public void setPosition(int position) {
    this.position = position;
  }

  @Override
  public int getLevel() {
    return level;
  }

  @Override
  public Map<String, Element> getNestedTypes() {
    return nestedTypes;
  }

  @Override
  public Element getBase() {
    return parent;
  }

  @Override
  public int getPosition() {
    return position;
  }

  /**
   * condition is read at once for its access flags and name, so it must be non-null. visitable is
   * stored as location, info as context and condition as source.
   */
  public ModelDefinition(Block block, ElementInfo visitable, ClassFile condition, TypeNode info, Visitable kind, Element parent, Element superType, Map<String, Descriptive> fields, Map<String, Element> nestedTypes, int level) {
    int i = condition.accessFlags;
    // Throws ClassCastException if the class file's name is not a String.
    String name = (String) condition.name;
    context = info;
    position = i;
    this.kind = kind;
    owner = null;
    this.superType = superType;
    this.name = name;
    meta = null;
    this.block = block;
    location = visitable;
    source = condition;
    this.parent = parent;
    this.fields = fields;
    this.nestedTypes = nestedTypes;
    this.level = level;
  }

  @Override
  public void accept(NodeVisitor visitor) {
    visitor.visitModelDefinition(this);
  }

  @Override
  public void setOwner(PropNode owner) {
    this.owner = owner;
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
  public String toString() {
    // Reads location.name, so location must be non-null here. The text joins the location name, a
    // space and the name, followed by the level.
    return Formatter.appendAndBuild(new StringBuilder().append(decode(0, 32, 20844)).append(location.name).append(' ').append(name).append(decode(32, 50, 21283)), level, decode(50, 51, 30629));
  }

  @Override public void setMeta(app.tree3.Element object) { meta = object; }
}
