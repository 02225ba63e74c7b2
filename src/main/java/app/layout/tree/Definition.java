/*
 * Contract for the definition kinds that a Block lists. Each exposes its source class file,
 * resolved field and nested-type maps, placement and level, plus position, owner and meta slots
 * that implementations may store or ignore.
 */
package app.layout.tree;

import app.text5.ElementInfo;
import app.tree.PropNode;
import classfile.ClassFile;
import descriptor2.Descriptive;
import descriptor2.Element;
import descriptor2.Type;

import java.util.Map;

public interface Definition extends Measured {
  public Map<String, Element> getNestedTypes();
  public Element getBase();
  public int getPosition();
  public void setPosition(int position);
  public app.tree3.Element getMeta();
  public Block getBlock();
  public ClassFile getSource();
  public Map<String, Descriptive> getFields();
  public void setOwner(PropNode owner);
  public Type getScope();
  public ElementInfo getLocation();
  public void setMeta(app.tree3.Element object);
}
