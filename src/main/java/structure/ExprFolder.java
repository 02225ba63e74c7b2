/*
 * run walks the tree from root with an empty NodeStack. visit calls restoreContext and then
 * attaches each node to the node at the head of the stack, unless the stack is empty or its head
 * is that same node.
 */
package structure;

import app.graph3.Node;
import app.graph3.NodeStack;
import app.matching.Visitor;
import app.tree7.FlowNode;

/**
 * Folds the code positions (coverage) of each statement into the block that holds it, children
 * first, so a block covers all the lines of what it holds.
 */
public class ExprFolder implements Visitor {

	public void run(FlowNode root) {
		root.applyVisitor(this, new NodeStack());
	}

	@Override
	public Node visit(Node node, NodeStack stack) {
		node.restoreContext(this, stack);
		if (!stack.nodes.isEmpty() && stack.nodes.getFirst().node != node)
			stack.nodes.getFirst().node.attach(node);
		return node;
	}
}
