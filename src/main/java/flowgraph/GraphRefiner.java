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
      if (node.inputs != null) {
         simplifyAll(node.inputs, true, variables);
      }
      if (node.kind == 2) {
         simplifyAll(((app.codegen.OptionalNode)node).slots, false, variables);
      } else if (node.kind == 10) {
         simplifyAll(((app.codegen.LoopBlock2)node).output, false, variables);
      } else if (node.kind == 6) {
         simplifyAll(((app.codegen.StructuredBlock)node).output, false, variables);
      } else if (node.kind == 5) {
         ChoiceNode loop = (ChoiceNode)node;
         simplifyAll(loop.first, true, variables);
         simplifyAll(loop.second, false, variables);
         simplifyAll(loop.third, true, variables);
      }
      for (Node child : node.children) {
         this.refineNode(child, variables);
      }
   }

   private static void simplifyAll(List<BaseNode> expressions, boolean statements, Context2 variables) {
      for (int i = 0; i < expressions.size(); i++) {
         BaseNode expression = expressions.get(i);
         if (expression == null) {
            continue;
         }
         BaseNode simpler;
         while ((simpler = ExpressionSimplifier.simplify(expression, statements, variables)) != null) {
            expression = simpler;
         }
         expressions.set(i, expression);
      }
   }
}
