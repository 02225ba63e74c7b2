package app.expr;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.TypeMembers;
import app.serial.MemberRef;
import app.typemodel.Expression;
import app.typemodel.Type;
import app.typeref.TypeRef;
import java.util.List;

/**
 * Node backed by a member reference. meta is resolved once from source in the constructor and kept
 * for the node's lifetime.
 */
public abstract class ContainerNode extends Node {

	public final MemberRef source;
	public final Expression meta;

	public ContainerNode(Coverage context, MemberRef source, TypeRef info) {

		super(context, info);

		this.source = source;
		this.meta = source.resolve();
	}

	@Override
	public boolean isRaw() {
		// Containers always report raw, overriding Node's PairNode-only check.
		return true;
	}

	// "Rewrites child expressions using the provided visitor."
	public abstract void rewriteChildren(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode mode);

	// "Collects types into the provided list."
	public abstract void collectTypes(List<Type> result);

	// "Gets the list of element types if available.
	// Returns list of types or null if not applicable"
	public abstract List<Type> getTypes();

	// "Gets the list of element expressions.
	// Returns list of child ClassType expressions"
	public abstract List<ClassType> getElements();

	String getTypeName() {
		return meta.toString();
	}

}
