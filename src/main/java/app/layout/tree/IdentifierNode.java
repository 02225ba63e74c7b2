/*
 * A node that stands in for another typeflow Node. Label reads and writes go straight to the
 * referenced node. As a Listener, it swaps that reference whenever onChanged reports a
 * replacement. If several IdentifierNodes share one target, setting a label through one changes it
 * for all of them.
 */
package app.layout.tree;

import app.tree.Context2;

import typeflow.Listener;
import typeflow.Node;

public class IdentifierNode extends app.tree.Node implements Listener {
  public Node reference;

  private static short[] encodedChars = {21066, 21093, 21096, 21114, 21114, 21071, 21088, 21093, 21100, 21061, 21094, 21098, 21096, 21093, 21087, 21096, 21115, 21088, 21096, 21099, 21093, 21100, 21069, 21100, 21098, 21093, 21096, 21115, 21096, 21117, 21094, 21115, 21106, 21095, 21096, 21092, 21100, 21044, 19923, 19935, 19867, 19862, 19858, 19866, 19857, 19852, 19862, 19856, 19857, 29550, 29538, 29492, 29475, 29488, 29483, 29475, 29472, 29486, 29479, 29451, 29484, 29483, 29494, 29483, 29475, 29486, 29483, 29496, 29479, 29488, 29567, 16744, };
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
    // Throws NullPointerException if reference is null, which both constructors accept.
    return reference.label;
  }

  @Override
  public void setLabel(String label) {
    reference.label = label;
  }

  @Override
  public void onChanged(Node target) {
    // Retargets without copying any label, so later getLabel calls return the new target's label.
    reference = target;
  }
  public IdentifierNode(Node target) {
    super(null);
    reference = target;
  }

  public IdentifierNode(int flags, Node label, Context2 scope) {
    super(flags, null, scope);
    reference = label;
  }

  @Override
  public String toString() {
    // The debug text includes the referenced label, the index and the owner.
    return new StringBuilder().append(decode(0, 38, 21001)).append(reference.label).append(decode(38, 49, 19967)).append(index).append(decode(49, 71, 29506)).append(owner).append(decode(71, 72, 16661)).toString();
  }
}
