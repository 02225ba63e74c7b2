/*
 * Combines evaluators in one of three modes chosen by the constructor. Chain mode walks a
 * right-leaning run of operation nodes, nested mode recurses through map-node keys and values, and
 * type mode checks the class of a constant's value. The fields e2 and e3 are untyped and hold
 * different things in each mode, so each case casts them back.
 */
package html.select;

import java.util.ArrayDeque;

import ast.ConstantNode;
import ast.MapNode;
import ast.OperationNode;
import ast.Operator;

public class CompositeEvaluator extends BaseEvaluator {
  /**
   * 0 is chain, 1 is nested and 2 is type check; the value is fixed by whichever constructor ran.
   */
  public final int mode;
  public final Object e2, e3;

  public CompositeEvaluator(String key, Class<?> kind) {
    this.mode = 2/*CheckType*/;
    this.e2 = key;
    this.e3 = kind;
  }

  public CompositeEvaluator(Evaluator e1, Evaluator e2) {
    this.mode = 0/*Chain*/;
    this.e2 = e2;
    this.e3 = e1;
  }

  public CompositeEvaluator(Operator op, Evaluator e2) {
    this.mode = 1/*Nested*/;
    this.e2 = e2;
    this.e3 = op;
  }

  @Override
  public boolean matches2(Evaluator el, EvalContext ctx) {
    boolean result = true;
    switch (mode) {
      case 0/*Chain*/: {
        // Every left operand of a chain of operation nodes must match e3, the last right operand e2.
        if (el instanceof OperationNode) {
          ArrayDeque<OperationNode> ds = new ArrayDeque<>();
          int mark = ctx.mark();
          Object d = el;
          // Example: for a op (b op c) with operation 1, a and b are checked against e3, and c,
          // the final right operand, must match e2.
          while (d instanceof OperationNode && ((OperationNode) d).operation == 1) {
            OperationNode d0 = (OperationNode) d;
            if (!((Evaluator) e3).matches2(d0.leftOperand(), ctx)) {
              // Clearing ds makes any failed left operand fail the whole match, even when earlier
              // nodes passed.
              ds.clear();
              ctx.rewind(mark);
              break;
            }
  
            d = d0.rightOperand();
            ds.addLast(d0);
          }
  
          if (!ds.isEmpty() && ((Evaluator) e2).matches2(ds.getLast().rightOperand(), ctx)) {
            return result;
          }
          ctx.rewind(mark);
        }

        return false;
      }
      case 1/*Nested*/:
        if (!((Evaluator) e2).matches2(el, ctx)) {
          if (el instanceof MapNode) {
            MapNode sel = (MapNode) el;
            Operator op = (Operator) e3;
            // When e2 rejects the map node itself, both its key and its value must match this same
            // evaluator recursively, but only if the map's scope equals op or op is ANY.
            if (op == Operator.ANY || sel.scope == op) {
              int mark = ctx.mark();
              if ((result = (this.matches2(sel.getKeyCondition(), ctx) && this.matches2(sel.getValueCondition(), ctx)))) {
                return result;
              }
              ctx.rewind(mark);
            }
          }
          return false;
        }
        return result;
      case 2/*CheckType*/:
        // Type mode captures the constant under the key in e2 only when its value is an instance
        // of the class in e3; anything else falls through to false.
        if (el instanceof ConstantNode) {
          ConstantNode el6 = (ConstantNode) el;
          if (((Class<?>) e3).isInstance(el6.value)) {
            ctx.capture((String) e2, el);
            return result;
          }
        }
    }
    return false;
  }
}
