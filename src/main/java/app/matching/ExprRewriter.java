/*
 * Expression rewriter with two modes chosen by kind. Kind 0 works top-down: before visiting
 * sub-expressions, it replaces the delegated suffix of a list expression with the value of its
 * sequence's sole flow node, or with an empty sequence. Any other kind works bottom-up: it
 * rewrites sub-expressions first, then simplifies the resulting conditional by collapsing 1/0
 * branches, narrowing a constant branch or wrapping both branches in the result type.
 */
package app.matching;

import app.expr.ConditionalNode;
import app.expr.ListExpression;
import app.expr.ConstantNode;
import app.expr.Expression;
import app.expr.WrapperNode2;
import app.expr.ValueExpr;

import delegation.DelegatingNode;

import app.model.ClassType;
import app.model.TypeMembers;

import app.typeref.TypeRef;

import app.coverage.Coverage;

import app.typemodel.ColumnRef;
import app.typemodel.Kind;

import resolve.NameMapper;

import app.ast2.ScanPlan;
import app.ast2.FlagStep;
import app.ast2.SequenceNode2;

import app.tree7.FlowNode;

import app.graph3.Node;
import app.graph3.NodeStack;

import app.access.AccessMode;

import analysis.ConstraintMap;
import analysis.Pair;

import codec.BaseVisitor;

import java.util.LinkedList;

public class ExprRewriter extends BaseVisitor implements Visitor {
   /**
    * 0 selects the list-suffix mode; every other value selects the conditional mode.
    */
   public final int kind;

   public ExprRewriter(int kind) {
      super(8);
      this.kind = kind;
   }

   @Override
   public ClassType rewriteExpression(ClassType expr, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
      switch (this.kind) {
         case 0:
            // Only a ListExpression whose suffix delegates to a SequenceNode2 is rewritten; any
            // other shape goes straight to the recursion.
            if (expr instanceof ListExpression) {
               ListExpression list = (ListExpression)expr;
               ClassType suffix = list.suffix;
               if (suffix instanceof DelegatingNode) {
                  Node target = ((DelegatingNode)suffix).target;
                  if (target instanceof SequenceNode2) {
                     // The pair's second is read as the sole flow node, and its first is read as a
                     // Boolean only when second is null.
                     Pair sole = ((SequenceNode2)target).findSoleValue();
                     Object value = sole.second;
                     if (value != null) {
                        Node payload = ((FlowNode)value).payload;
                        ClassType replacement;
                        // Only ScanPlan and FlagStep payloads carry a replacement; other payloads
                        // leave the expression unchanged.
                        if (payload instanceof ScanPlan) {
                           replacement = ((ScanPlan)payload).value;
                           expr = withSecond(list, replacement);
                        } else if (payload instanceof FlagStep) {
                           replacement = ((FlagStep)payload).value;
                           expr = withSecond(list, replacement);
                        }
                     } else if ((Boolean)sole.first) {
                        // With no sole value and a true flag, the suffix becomes a fresh empty
                        // sequence that keeps the list's declared kind.
                        expr = withSecond(list, new DelegatingNode(expr.getDeclaredKind(), new SequenceNode2(new LinkedList<FlowNode>(), true)));
                     }
                  }
               }
            }

            // Recursion runs after the rewrite, so a new suffix is visited too.
            return expr.withArguments(this, constraints, members, mode);
         default:
            // Sub-expressions are rewritten first, so a nested conditional is already simplified
            // when its parent is examined.
            ClassType result = expr.withArguments(this, constraints, members, mode);
            if (result instanceof ConditionalNode) {
               ConditionalNode conditional = (ConditionalNode)result;
               TypeRef info = conditional.info;
               Expression condition = conditional.first;
               ClassType whenTrue = conditional.second;
               ClassType whenFalse = conditional.third;
               // Non-reference results get constant handling. Reference results get their branches
               // wrapped only when both branch kinds are special and the type is not resolvable.
               if (info.getType().getTypeKind() != Kind.REFERENCE) {
                  // "cond ? 1 : 0" collapses to the condition itself
                  if (condition instanceof WrapperNode2) {
                     WrapperNode2 wrapper = (WrapperNode2)condition;
                     if (wrapper.inner.getDeclaredKind().getType() != ColumnRef.EXCLUDED_TYPE
                        && whenTrue == ConstantNode.INT_ONE_NODE
                        && whenFalse == ConstantNode.INT_ZERO_NODE) {
                        return wrapper.inner;
                     }
                  }

                  // Only one branch is narrowed: a constant true branch wins, and the false branch
                  // is narrowed only when the true branch is not a constant.
                  if (whenTrue instanceof ConstantNode) {
                     whenTrue = ((ConstantNode)whenTrue).narrowTo(info);
                     result = new ConditionalNode(Coverage.ABSENT, info, condition, whenTrue, whenFalse);
                  } else if (whenFalse instanceof ConstantNode) {
                     whenFalse = ((ConstantNode)whenFalse).narrowTo(info);
                     result = new ConditionalNode(Coverage.ABSENT, info, condition, whenTrue, whenFalse);
                  }
               } else if (NameMapper.isSpecial(whenTrue.getDeclaredKind())
                  && NameMapper.isSpecial(whenFalse.getDeclaredKind())
                  && !NameMapper.isResolvable(conditional.info)) {
                  // wrap both branches in the result type
                  TypeRef resultInfo = conditional.info;
                  Coverage coverage = Coverage.UNKNOWN;
                  result = new ConditionalNode(
                     Coverage.ABSENT, resultInfo, condition, new ValueExpr(coverage, resultInfo, whenTrue), new ValueExpr(coverage, resultInfo, whenFalse)
                  );
               }
            }

            return result;
      }
   }

   /**
    * Builds a list with the same info, items and item types but a new suffix, marked ABSENT.
    */
   public static ListExpression withSecond(ListExpression list, ClassType suffix) {
      return new ListExpression(Coverage.ABSENT, list.info, list.items, list.itemTypes, suffix);
   }

   /**
    * Both kinds visit identically: restore the node's context, then deliver the event to this
    * rewriter.
    */
   @Override
   public Node visit(Node node, NodeStack stack) {
      switch (this.kind) {
         case 0:
            node.restoreContext(this, stack);
            node.onEvent(this);
            return node;
         default:
            node.restoreContext(this, stack);
            node.onEvent(this);
            return node;
      }
   }

   /**
    * Runs this rewriter over a flow node, starting from a fresh, empty node stack.
    */
   public void acceptVisitor(FlowNode flowNode) {
      switch (this.kind) {
         case 0:
            flowNode.applyVisitor(this, new NodeStack());
            return;
         default:
            flowNode.applyVisitor(this, new NodeStack());
      }
   }
}
