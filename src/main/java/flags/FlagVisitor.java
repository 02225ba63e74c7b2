/*
 * Walks a body node by node as a Callback and accumulates matched, which only ever goes from false
 * to true. Each node first restores its context. Kinds 3 and 4 then inspect TreeStep selectors,
 * while every other kind looks for RepeatNode. The node is always returned unchanged.
 */
package flags;

import app.ast2.TreeStep;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.net2.Callback;
import app.typemodel.Type;

/**
 * Looks for one kind of switch in a body (matched once one is found): 3 a switch on strings, 4 a
 * switch on an enum (a class-typed selector other than a string), 5 a switch left unstructured.
 */
public class FlagVisitor implements Callback {
  public final int kind;
  public boolean matched;

  public FlagVisitor(int kind) {
    this.kind = kind;
  }

  @Override
  public Node visit(Node node, NodeStack stack) {
    node.restoreContext(this, stack);
    // Any kind other than 3 or 4 takes this branch, not only 5.
    if (kind != 3 && kind != 4) {
      matched |= node instanceof app.ast2.RepeatNode;
    } else if (node instanceof TreeStep) {
      TreeStep step = (TreeStep) node;
      Type selector = step.selector.getDeclaredKind().getType();
      boolean string = "java.lang.String".equals(selector.getQualifiedName());
      switch (kind) {
        case 3:
          matched |= string;
          break;
        default:
          // Kind 4 matches every class-typed selector that is not exactly java.lang.String.
          matched |= !string && selector.isClassType();
          break;
      }
    }
    return node;
  }
}
