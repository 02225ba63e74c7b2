package app.tree7;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.ast2.SequenceNode2;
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
		for (int i = 0; i < items.size(); i++)
			items.set(i, visitor.rewriteExpression(items.get(i), ssa, statement, mode));
	}

	/** The statements of the block the node holds, or null when it holds no block. */
	public static List<FlowNode> blockStatements(FlowNode root) {
		if (root == null || !(root.payload instanceof SequenceNode2))
			return null;
		return new ArrayList<>(((SequenceNode2) root.payload).items);
	}
}
