/*
 * Static helpers the passes share: visitAll rewrites an operand list in place through an
 * AccessVisitor, and the others read a FlowNode's block as statements, as their payloads, or as
 * every nested payload. decodeSteps and valuesOf only forward to blockStatements and childrenOf.
 */
package app.tree7;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.ast2.SequenceNode2;
import app.graph3.Node;
import app.model.ClassType;
import app.model.TypeMembers;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over the engine's trees: rewriting each operand of a list in place, and the
 * statements of a block.
 */
public class ByteReader {

	/** Puts in place of each operand what the rewriter makes of it, first to last. */
	public static void visitAll(List<ClassType> items, AccessVisitor visitor, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
		// An indexed set replaces each element where it stands, so the list keeps its size and
		// order.
		for (int i = 0; i < items.size(); i++)
			items.set(i, visitor.rewriteExpression(items.get(i), ssa, statement, mode));
	}

	/** The statements of the block the node holds, or null when it holds no block. */
	public static List<FlowNode> blockStatements(FlowNode root) {
		// A null node counts as holding no block.
		if (root == null || !(root.payload instanceof SequenceNode2))
			return null;
		// A copy: changing the returned list leaves the block's own items as they were.
		return new ArrayList<>(((SequenceNode2) root.payload).items);
	}

	/** The statements of the block the node holds, as the translator's steps (see blockStatements). */
	public static List<FlowNode> decodeSteps(FlowNode root) {
		return blockStatements(root);
	}

	/** The statement payloads of the block the node holds, or null when it holds no block. */
	public static List<Node> childrenOf(FlowNode root) {
		List<FlowNode> statements = blockStatements(root);
		if (statements == null)
			return null;
		List<Node> nodes = new ArrayList<>(statements.size());
		for (FlowNode statement : statements)
			nodes.add(statement.payload);
		return nodes;
	}

	/** The same list as childrenOf: the payloads of a body's statements. */
	public static List<Node> valuesOf(FlowNode root) {
		return childrenOf(root);
	}

	/**
	 * Every statement payload of the tree under the node, nested ones included, in order; null
	 * when the tree is not fully structured (its unstructured statements cannot be listed).
	 */
	public static List<Node> flatten(FlowNode root) {
		// Unlike the other readers, this one needs a non-null root.
		if (!root.isStructured())
			return null;
		List<Node> nodes = new ArrayList<>();
		// collectNodes fills the list with the nested payloads in order.
		root.collectNodes(nodes);
		return nodes;
	}
}
