/*
 * visit restores the node's context and fires onEvent with this visitor. If next is set, it then
 * hands the node to next and returns next's result. rewriteExpression lets the base class rewrite
 * first, then looks up the raw type of the result's declared kind in clashes. On a hit, it records
 * the outside type's qualified name as that type's assigned name in the linker's usage, which is
 * cast to NameAssigner. clashes is only read here.
 */
package app.rewrite4;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.matching.Visitor;
import app.model.ClassType;
import app.model.TypeMembers;
import app.typemodel.Type;
import codec.BaseVisitor;
import java.util.Map;
import renaming.NameAssigner;

/**
 * Walks the statements of a class's methods: an outside type whose names clash with types nested
 * in owner (see NodeTriple) is written by its qualified name wherever a statement uses it.
 * The next visitor, when given, then sees each statement too.
 */
public class SkipRewriter extends BaseVisitor implements Visitor {
	public final app.typemodel.ClassType owner;
	public final Linker linker;
	public final Map<app.typemodel.ClassType, NodeTriple> clashes;
	public final Visitor next;

	public SkipRewriter(app.typemodel.ClassType owner, Linker linker, Map<app.typemodel.ClassType, NodeTriple> clashes, Visitor next) {
		super(0);
		this.owner = owner;
		this.linker = linker;
		this.clashes = clashes;
		this.next = next;
	}

	@Override
	public Node visit(Node node, NodeStack stack) {
		node.restoreContext(this, stack);
		node.onEvent(this);
		// With no next visitor the node is returned as it is; otherwise next decides which node
		// comes back.
		return next == null ? node : next.visit(node, stack);
	}

	@Override
	public ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
		ClassType result = super.rewriteExpression(expression, ssa, statement, mode);
		// A result with no declared kind names no type and is passed through untouched.
		if (result.getDeclaredKind() != null) {
			Type type = result.getDeclaredKind().getType().getRawType();
			NodeTriple clash = clashes.get(type);
			if (clash != null)
				((NameAssigner) linker.getUsage()).assignedNames.put(clash.outside, clash.outside.getQualifiedName());
		}
		return result;
	}
}
