/*
 * Adapts MergeAnalyzer so subclasses pick the merge context from a list node's last flow node
 * alone, ignoring the node stack.
 */
package app.matching;

import app.ast2.ListNode;

import app.graph3.NodeStack;

import app.layout.ClassInfo;

import app.tree7.FlowNode;

public abstract class ContextSelector extends MergeAnalyzer {
   public abstract MergeAnalyzer.Context2 chooseContext(FlowNode flowNode);

   public ContextSelector(ClassInfo info) {
      super(info);
   }

   @Override
   public MergeAnalyzer.Context2 selectContext(ListNode listNode, NodeStack stack) {
      return this.chooseContext(listNode.last);
   }
}
