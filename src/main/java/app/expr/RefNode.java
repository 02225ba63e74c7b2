package app.expr;

import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import analysis.RefKind;
import androidx.activity.result.d_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.config.Collation;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import java.util.Map;
import text.codec.Order;

/**
 * Leaf node that refers to a member. Its declared type is always the member's metadata.
 */
public class RefNode extends Node {

	public MemberType ref;

	// "Creates a transformed RefNode copy. Maps the member reference
	// through the copy context. Returns a new RefNode with mapped target"
	@Override
	public ClassType copy(CopyContext copyContext) {
		MemberType memberType = copyContext.mapTarget(ref);
		return new RefNode(context, memberType);
	}

	@Override
	public void setEnclosing(RefCollector collector) {
		// A member reference is always recorded as STRONG.
		collector.collect(ref, RefKind.STRONG);
	}

	@Override
	public Coverage getCoverage() {
		// Returns its own context directly instead of combining children.
		return context;
	}

	public RefNode(MemberType memberType) {
		// Without an explicit context, coverage is UNKNOWN.
		super(Coverage.UNKNOWN, memberType.getMetadata());
		this.ref = memberType;
	}

	public RefNode(Coverage context, MemberType memberType) {
		super(context, memberType.getMetadata());
		this.ref = memberType;
	}

	@Override
	public Order getStyle() {
		return Order.REFERENCE;
	}

	//"Writes the wrapped member reference.
	// Returns the code writer with reference written"
	@Override
	public CodeWriter writeBody(CodeWriter writer) {
		// Delegates rendering to the member, using REFERENCE as the parent style.
		return ref.wrapWith(writer, Order.REFERENCE, Collation.STANDARD);
	}

	@Override
	public ConstantNode lookupInstance(Map<MemberType, ConstantNode> nodeMap) {
		// Looks up by member. Map.get returns null when there is no entry.
		return nodeMap.get(ref);
	}

	@Override
	public final boolean matches(Object target, EqualityChecker checker) {

		if (target == null)
			return false;
		else if (target == this)
			return true;
		else if (RefNode.class != target.getClass())
			return false;

		RefNode node = (RefNode) target;


		if (!checker.equalObjects(this.ref, node.ref))
			return false;
		return true;
	}

	// "Substitutes the member reference, using a binding when one exists.
	// Returns the bound node or this RefNode with updated reference"
	@Override
	public ClassType substitute(Environment2 env, ConstraintMap constraints, TypeMembers members) {

		// A non-null binding replaces this node entirely. If there is no binding, or the lookup
		// yields null, the reference is substituted in place and this node is returned.
		if (env.contains(ref)) {
			ClassType result = env.lookup(ref, constraints, members);
			if (result != null)
				return result;
		}
		ref = ref.substituteWith(env, constraints, members);
		return this;
	}

	// "Processes member reference with visitor for argument substitution.
	// Returns this RefNode with processed reference"
	@Override
	public ClassType withArguments(AccessVisitor out, ConstraintMap constraints, TypeMembers members, AccessMode type) {
		ref = out.visitMember(ref, constraints, members, type);
		return this;
	}

	// "Compares this RefNode with another for equality.
	// Returns true if target has equal reference"
	@Override
	public boolean equals(Object target) {

		// instanceof is false for null, so a null target returns false. hashCode uses the same
		// ref, so equal nodes hash alike.
		if (target == this)
			return true;
		else if (!(target instanceof RefNode))
			return false;
		RefNode ref2 = (RefNode) target;

		return ref.equals(ref2.ref);
	}

	@Override
	public int hashCode() {
		return ref.hashCode();
	}

	// "Outputs the reference metadata to the result stream.
	// Writes the member reference information"
	@Override
	public void onResult(d_2 demux) {
		ref.onResult(demux);
	}
}
