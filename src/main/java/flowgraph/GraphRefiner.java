/*
 * Walks the statement tree depth-first from the root and cleans a node's own expression lists
 * before its children's. In each list, fitBooleans first adjusts constants to boolean targets.
 * ExpressionSimplifier.simplify is then applied over and over, each non-null result replacing the
 * expression, until it returns null. One Context2 from ClassRegistry.owner() is shared by the
 * whole walk.
 */
package flowgraph;

import app.codegen.ChoiceNode;
import app.codegen.Node;
import app.expr2.BaseNode;
import app.pelvivik.MethodEntry;
import app.remap.ClassRegistry;
import decompile.fold.ExpressionSimplifier;
import graph.Context2;

import java.util.List;

/**
 * The clean-up pass over a method's statement tree once its blocks hold expressions: every
 * expression (statements, if conditions, loop parts) is simplified until nothing changes:
 * builder chains become string concatenations, double negations and compare results fold.
 */
public class GraphRefiner {
   public void refine(Node root, MethodEntry method) {
      Context2 variables = ClassRegistry.owner();
      this.refineNode(root, variables);
   }

   private void refineNode(Node node, Context2 variables) {
      // inputs may be null and is checked; the kind-specific lists below are taken to be non-null.
      if (node.inputs != null) {
         simplifyAll(node.inputs, true, variables);
      }
      // Only kinds 2, 10, 6 and 5 carry extra lists, and each kind is cast to its own node class.
      // The boolean passed on tells simplify whether the list is treated as statements.
      if (node.kind == 2) {
         simplifyAll(((app.codegen.OptionalNode)node).slots, false, variables);
      } else if (node.kind == 10) {
         simplifyAll(((app.codegen.LoopBlock2)node).output, false, variables);
      } else if (node.kind == 6) {
         simplifyAll(((app.codegen.StructuredBlock)node).output, false, variables);
      } else if (node.kind == 5) {
         // Kind 5 has three lists: first and third are simplified as statements, second as values.
         ChoiceNode loop = (ChoiceNode)node;
         simplifyAll(loop.first, true, variables);
         simplifyAll(loop.second, false, variables);
         simplifyAll(loop.third, true, variables);
      }
      for (Node child : node.children) {
         this.refineNode(child, variables);
      }
   }

   /**
    * Where a boolean goes (a boolean parameter, a boolean variable, field or array element, a
    * boolean result), int constants and conditional choices between 0 and 1 become booleans.
    */
   private static void fitBooleans(BaseNode expression) {
      // Children are handled first, so nested calls and assignments are fitted before the
      // expression that holds them.
      for (BaseNode child : expression.getChildren()) {
         if (child != null) {
            fitBooleans(child);
         }
      }
      if (expression.nodeType == 8) {
         app.expr2.Block call = (app.expr2.Block)expression;
         // The loop stops at the shorter of the arguments and the declared parameters, so a count
         // mismatch never indexes past either.
         for (int i = 0; i < call.arguments.size() && i < call.parsedDescriptor.params.length; i++) {
            fitBoolean(call.arguments.get(i), call.parsedDescriptor.params[i]);
         }
      } else if (expression.nodeType == 2) {
         app.expr2.MethodSig assignment = (app.expr2.MethodSig)expression;
         // An assignment fits its right side to the declared type of its left side.
         fitBoolean(assignment.right, assignment.left.getDefaultType());
      } else if (expression.nodeType == 4 && ((app.expr2.IndexedNode)expression).operand != null) {
         fitBoolean(((app.expr2.IndexedNode)expression).operand, ((app.expr2.IndexedNode)expression).type);
      }
   }

   private static void fitBoolean(BaseNode value, descriptor3.TypeDescriptor type) {
      // Only a target of sort 7 with no array dimensions is fitted. A null type, another sort or
      // an array leaves the value as it is.
      if (type == null || type.sort != 7 || type.dimensions != 0) {
         return;
      }
      // A constant takes the target type in place; it is not replaced.
      if (value.nodeType == 3) {
         ((app.expr2.ConstantNode)value).setType(type);
      } else if (value.nodeType == 6 && ((app.expr2.Lookup)value).op == 36) {
         fitBoolean(((app.expr2.Lookup)value).operands.get(1), type);
         fitBoolean(((app.expr2.Lookup)value).operands.get(2), type);
      }
   }

   private static void simplifyAll(List<BaseNode> expressions, boolean statements, Context2 variables) {
      for (int i = 0; i < expressions.size(); i++) {
         BaseNode expression = expressions.get(i);
         // Null slots are skipped and stay null.
         if (expression == null) {
            continue;
         }
         fitBooleans(expression);
         BaseNode simpler;
         // The loop ends only when simplify returns null, so each rewrite must make progress. E.g.
         // if x becomes y on the first call and the second call returns null, y is stored.
         while ((simpler = ExpressionSimplifier.simplify(expression, statements, variables)) != null) {
            expression = simpler;
         }
         // The result is written back to the same position, so the caller's list changes in place.
         expressions.set(i, expression);
      }
   }
}
