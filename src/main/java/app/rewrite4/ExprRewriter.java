/*
 * Walks a FlowNode tree from rewriteTree with a fresh NodeStack, each visited node restoring its
 * context and firing onEvent with this visitor. In rewriteExpression, an expression's declared
 * kind that still needs resolving is assigned the type its resolved reference looks up.
 */
package app.rewrite4;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.collect.IntBox;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.layout.ClassInfo;
import app.matching.Visitor;
import app.model.ClassType;
import app.model.TypeMembers;
import app.tree7.FlowNode;
import app.typemodel.Type;
import app.typeref.TypeRef;
import codec.BaseVisitor;
import renaming.Config;

/**
 * Settles the types of the expressions in the structured tree that are still open: an open type
 * takes the type all its recorded parts fit in.
 */
public class ExprRewriter extends BaseVisitor implements Visitor {
	public final Config config;
	public final ClassInfo owner;
	public final IntBox ids;

	public ExprRewriter(Config config, ClassInfo owner, IntBox ids) {
		super(0);
		this.config = config;
		this.owner = owner;
		this.ids = ids;
	}

	public void rewriteTree(FlowNode root) {
		root.applyVisitor(this, new NodeStack());
	}

	@Override
	public Node visit(Node node, NodeStack stack) {
		node.restoreContext(this, stack);
		node.onEvent(this);
		return node;
	}

	@Override
	public ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
		// The base rewrite runs first, and the kind is read from its result, not from the input
		// expression.
		ClassType result = super.rewriteExpression(expression, ssa, statement, mode);
		TypeRef ref = result.getDeclaredKind();
		if (ref != null && ref.needsResolve()) {
			Type common = ref.resolved.lookup();
			// When lookup finds no common type, the kind is left open.
			if (common != null)
				ref.resolved.assign(common, false);
		}
		return result;
	}
}
