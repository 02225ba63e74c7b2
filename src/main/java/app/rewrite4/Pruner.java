/*
 * prune first walks the whole body with this visitor. The walk removes TextNode.EMPTY items from
 * every SequenceNode2 and sets a FieldStep's resolved to null when that part holds only empties.
 * After that, if the body is a sequence, a trailing ScanPlan with no value is removed. The walk
 * must run first: an EMPTY item after the return would otherwise hide the return from the
 * last-item check.
 */
package app.rewrite4;

import app.ast2.FieldStep;
import app.ast2.ScanPlan;
import app.ast2.SequenceNode2;
import app.ast2.TextNode;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.matching.Visitor;
import app.tree7.FlowNode;
import java.util.Iterator;

/**
 * Takes what a method body needs not say out: empty statements in every statement list, an else
 * part that holds nothing, and the plain `return;` that ends the body.
 */
public class Pruner implements Visitor {

	public void prune(FlowNode body) {
		body.applyVisitor(this, new NodeStack());
		if (body.payload instanceof SequenceNode2) {
			SequenceNode2 list = (SequenceNode2) body.payload;
			// The isEmpty test keeps getLast from being called on an empty list, where it would
			// throw.
			if (!list.items.isEmpty() && isPlainReturn(list.items.getLast().payload))
				list.items.removeLast();
		}
	}

	@Override
	public Node visit(Node node, NodeStack stack) {
		node.restoreContext(this, stack);
		if (node instanceof FieldStep && ((FieldStep) node).resolved != null && isEmpty(((FieldStep) node).resolved.payload))
			((FieldStep) node).resolved = null;
		if (node instanceof SequenceNode2) {
			// Items are removed through the iterator, so the list can shrink while it is being
			// walked.
			for (Iterator<FlowNode> it = ((SequenceNode2) node).items.iterator(); it.hasNext();)
				if (it.next().payload == TextNode.EMPTY)
					it.remove();
		}
		return node;
	}

	/**
	 * Recursive: a sequence with no items counts as empty because the loop never runs. So does a
	 * sequence whose items are all EMPTY or are themselves empty sequences.
	 */
	private static boolean isEmpty(Node node) {
		if (node == TextNode.EMPTY)
			return true;
		if (!(node instanceof SequenceNode2))
			return false;
		for (FlowNode item : ((SequenceNode2) node).items)
			if (!isEmpty(item.payload))
				return false;
		return true;
	}

	private static boolean isPlainReturn(Node node) {
		return node instanceof ScanPlan && ((ScanPlan) node).value == null;
	}
}
