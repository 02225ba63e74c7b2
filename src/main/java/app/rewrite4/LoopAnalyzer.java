/*
 * analyze scans the top-level statements of a constructor body and stops at the first store that
 * qualifies, leaving binding and tail unset when none does.
 */
package app.rewrite4;

import app.ast2.DeclNode;
import app.binding.Binding;
import app.event.Event;
import app.expr.RefNode;
import app.graph3.Node;
import app.layout.ClassInfo;
import app.tree7.ByteReader;
import app.tree7.FlowNode;
import java.util.List;

/**
 * Finds, in a constructor body, the statement that stores a parameter into a field of the class
 * being written (this.field = parameter): binding is that field, tail the storing statement.
 */
public class LoopAnalyzer {
  public final ClassInfo owner;
  public final Event parameter;
  public Binding binding;
  public Node tail;

  public LoopAnalyzer(ClassInfo owner, Event parameter) {
    this.owner = owner;
    this.parameter = parameter;
  }

  public void analyze(FlowNode body) {
    List<FlowNode> statements = ByteReader.blockStatements(body);
    // A body that isn't a statement block is left alone.
    if (statements == null) {
      return;
    }
    for (FlowNode statement : statements) {
      if (!(statement.payload instanceof DeclNode)) {
        continue;
      }
      DeclNode store = (DeclNode) statement.payload;
      // All three must hold: the target is a Binding, the stored value is a RefNode to parameter,
      // and the binding's type equals owner.getSelf().
      if (store.member instanceof Binding && store.enclosing instanceof RefNode
          && ((RefNode) store.enclosing).ref.equals(parameter)
          && ((Binding) store.member).type.equals(owner.getSelf())) {
        binding = (Binding) store.member;
        // tail keeps the DeclNode payload, not its FlowNode statement.
        tail = store;
        return;
      }
    }
  }
}
