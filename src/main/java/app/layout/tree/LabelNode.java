/*
 * An expression node that takes its label and target type from a typeflow Node. As a Listener, it
 * follows that node when onChanged replaces it. toString builds an optional owner part, then the
 * target type, then the label. For inverted nodes it prints the type with one dimension removed.
 */
package app.layout.tree;

import androidx.appcompat.widget.x_2;

import app.tree.ExprNode;
import descriptor2.Type;
import typeflow.Listener;
import typeflow.Node;
import syntax.tree.TypeNode;

public class LabelNode extends ExprNode implements Listener {
  public Node target2;
  private static short[] encodedChars = {30375, 29609, 29574, 29579, 29593, 29593, 29612, 29571, 29574, 29583, 29612, 29573, 29592, 29575, 29579, 29574, 29626, 29579, 29592, 29579, 29575, 29583, 29598, 29583, 29592, 29585, 20522, 20522, 20522, 20516, 18709, };
  // XOR-decodes the table slice [from, to) with the given key.
  private static String decode(int from, int to, int key) {
        char[] chars = new char[to - from];
        for (int i = 0; i < to - from; ++i) {
            chars[i] = (char) ((int) encodedChars[from + i] ^ (int) key);
        }
        return new String(chars);
    }

  @Override
  public String getLabel() {
    return target2.label;
  }

  @Override
  public String toString() {
    TypeNode type = owner;
    String suffix = decode(0, 1, 30343);
    String text = decode(1, 26, 29674);
    
    // The owner part is added only when an owner is set.
    if (type != null) {
      text = new StringBuilder().append(text).append(owner).append(suffix).toString();
    }
    Type target = target2.getValue();
    
    // When inverted, the type is printed through withDimensions(getDimensions() - 1); for example,
    // a target with 2 dimensions is printed with 1.
    if (inverted) {
      text = new StringBuilder().append(text).append(target.withDimensions(target.getDimensions() - 1)).append(decode(26, 30, 20484)).toString();
    } else {
      text = new StringBuilder().append(text).append(target).append(suffix).toString();
    }
    return x_2.a(new StringBuilder().append(text), target2.label, decode(30, 31, 18792));
  }

  @Override
  public void setLabel(String label) {
    target2.label = label;
  }

  /**
   * Reads the current target on every call, so the result follows any retargeting by onChanged.
   */
  @Override
  public Type getTarget() {
    return target2.getValue();
  }

  public LabelNode(TypeNode type, Node target, boolean modifier) {
    super(type, null, modifier, null);
    target2 = target;
  }

  public LabelNode(Node object, boolean modifier) {
    super(null, modifier, null);
    target2 = object;
  }

  @Override
  public void onChanged(Node target) {
    target2 = target;
  }
}
