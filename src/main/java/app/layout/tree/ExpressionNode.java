/*
 * A Definition built from a class file and its enclosing Block. It carries the resolved fields,
 * nested types, superclass element, scope type and declaration group. Its position starts as the
 * class file's access flags and can be overwritten through setPosition. owner and meta start null
 * and are filled later through setOwner and setMeta. getBase returns parent, not superType, and
 * visitors reach this node through visitExpression.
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

public class ExpressionNode implements Definition, Group {
  /**
   * Holds condition.accessFlags until setPosition replaces it.
   */
  public int position;
  public TypeNode context;
  public PropNode owner;
  public Element superType;
  public Type scope;
  public syntax.tree.ClassType declarationGroup;
  /**
   * Taken from the class file's name; the constructor's own name argument goes into typeName
   * instead.
   */
  public String name;
  public String typeName;
  public app.tree3.Element meta;
  public Block block;
  public ElementInfo location;
  public ClassFile source;
  public Element parent;
  public int level;

  private static short[] encodedChars = {23468, 23427, 23438, 23452, 23452, 23465, 23430, 23427, 23434, 23458, 23434, 23451, 23431, 23424, 23435, 23467, 23434, 23436, 23427, 23438, 23453, 23438, 23451, 23430, 23424, 23425, 23444, 23632, 19662, 19650, 19588, 19595, 19600, 19601, 19606, 19630, 19595, 19596, 19591, 19628, 19607, 19599, 19584, 19591, 19600, 19679, 21057, };
  // XOR-decodes the table slice [from, to) with the given key.
  private static String decode(int from, int to, int key) {
        char[] chars = new char[to - from];
        for (int i = 0; i < to - from; ++i) {
            chars[i] = (char) ((int) encodedChars[from + i] ^ (int) key);
        }
        return new String(chars);
    }
  @Override public Type getScope() { return scope; }
  @Override public app.tree3.Element getMeta() { return meta; }

  @Override
  public int getPosition() {
    return position;
  }

  public Map<String, Element> nestedTypes;
  public Visitable kind;
  public Map<String, Descriptive> fields;

  @Override
  public Map<String, Element> getNestedTypes() {
    return nestedTypes;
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
  public Element getBase() {
    return parent;
  }

  @Override
  public Map<String, Descriptive> getFields() {
    return fields;
  }

  @Override
  public ElementInfo getLocation() {
    return location;
  }

  @Override
  public Block getBlock() {
    return block;
  }

  @Override
  public ClassFile getSource() {
    return source;
  }

  /**
   * condition is read first for its access flags and name, so it must be non-null. Arguments map
   * to fields like this: visitable becomes location, condition becomes source, info becomes
   * context and visitableChild becomes declarationGroup.
   */
  public ExpressionNode(Block block, ElementInfo visitable, ClassFile condition, TypeNode info, String name, Visitable kind, Type type, Element parent, Element superType, syntax.tree.ClassType visitableChild, Map<String, Descriptive> fields, Map<String, Element> nestedTypes, int level) {
    int i = condition.accessFlags;
    // The cast requires condition.name to hold a String; anything else throws ClassCastException.
    String name_ = (String) condition.name;
    context = info;
    position = i;
    this.name = name_;
    this.kind = kind;
    scope = type;
    // owner and meta begin null; setOwner and setMeta supply them after construction.
    owner = null;
    this.superType = superType;
    declarationGroup = visitableChild;
    typeName = name;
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
    visitor.visitExpression(this);
  }

  @Override
  public void setOwner(PropNode owner) {
    this.owner = owner;
  }

  @Override
  public String toString() {
    // The debug text combines typeName, name and level.
    return Formatter.appendAndBuild(new StringBuilder().append(decode(0, 27, 23535)).append(typeName).append(decode(27, 28, 23664)).append(name).append(decode(28, 46, 19682)), level, decode(46, 47, 21052));
  }

    @Override public void setMeta(app.tree3.Element object) { meta = object; }
}
