/*
 * Supplies default behaviour for the expr3 nodes that implement ClassNode: a replaceable coverage
 * in context, an owner member table set by setMembers and read by getMembers and itemAt, and
 * mostly empty or null answers to the type-model queries. Subclasses override the rewriting,
 * matching and plan-building methods. They inherit attach, which merges a new origin into context,
 * and toString, which prints the simple class name and then the node's own CodeWriter output. A
 * few answers branch on concrete subclasses (ListTerm, SequenceTerm, NoopNode) instead of being
 * overridden.
 */
package app.expr3;

import analysis.Collector2;
import analysis.ConstraintMap;
import analysis.EventRegistry;
import analysis.Filter;
import app.config.LoadException;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.coverage.CoverageSource;
import app.coverage.DefaultCoverageSource;
import app.model.ClassNode;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.TextEmitter;
import resolver.FeatureFilter;
import java.util.List;
import java.util.Set;

public abstract class BaseNode implements ClassNode {

	/**
	 * Coverage attributed to this node; attach replaces it as a whole and getOwnCoverage returns
	 * it as is.
	 */
	public Coverage context;

	/**
	 * Read only through decodeSpan, where each short XORed with a key gives one char.
	 */
	private static short[] scrambled = { 6807, 6828, 6827, 6833, 6824, 6816,
			6884, 6826, 6827, 6832, 6884, 6822, 6817, 6884, 6823, 6821, 6824,
			6824, 6829, 6826, 6819, 6884, 6819, 6817, 6832, 6791, 6827, 6825,
			6836, 6827, 6833, 6826, 6816, 6804, 6821, 6838, 6832, 6839, 6884,
			6827, 6826, 6884, 6832, 6828, 6829, 6839, 6884, 6839, 6832, 6821,
			6832, 6817, 6825, 6817, 6826, 6832, 16765, 16743 };

	/**
	 * Builds end - start chars from scrambled[start..end) XORed with key; a range outside the
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	private static String decodeSpan(int start, int end, int key) {
		char[] buf = new char[end - start];
		for (int j = 0; j < end - start; j++) {
			buf[j] = (char) (scrambled[start + j] ^ key);
		}
		return new String(buf);
	}

	/**
	 * Ignored at this level; GroupNode overrides it to set its distinct flag.
	 */
	@Override
	public void setBound(MemberType type, boolean r) {
	}

	public BaseNode(Coverage context) {
		super();
		this.context = context;
	}

	@Override
	public void attach(Coverable origins) {
		// An origin whose own coverage is constant adds nothing, so context is left as it was.
		if (origins.getOwnCoverage().isConstant()) {
			return;
		}
		Coverable[] items = new Coverable[] { origins };

		Coverage current = this.context;
		Coverage merged = CoverageSource.EMPTY;
		// an empty coverage stays empty; otherwise merge with the new origin
		if (current != merged) {
			// parts collects the pieces of the current coverage so that firstMatch can weigh them
			// against the new origin.
			androidx.lifecycle.m_2 parts = new androidx.lifecycle.m_2(1);
			current.addTo(parts);
			// When firstMatch finds nothing it returns null, and the collected parts themselves
			// (parts.b()) become the merged result.
			merged = DefaultCoverageSource.firstMatch(items, parts);
			if (merged == null) {
				merged = parts.b();
			}
		}

		// Replacing context here means later getOwnCoverage calls see the merged value; an EMPTY
		// context stays EMPTY, because merged starts as EMPTY and the merge is skipped.
		this.context = merged;
	}

	@Override
	public Coverage getOwnCoverage() {
		return context;
	}

	@Override
	public void bindEvents(EventRegistry n) {
	}

	@Override
	public void visitAll(Collector2<ClassNode> resolver) {
	}

	@Override
	public ConstraintMap<MemberType> getBounded(Filter<MemberType, ?> filter) {
		return new ConstraintMap<MemberType>();
	}

	@Override
	public boolean isCompatible(FeatureFilter filter) {
		// Accepts every filter unless the node is a ListTerm; JoinNode, SelectionNode and
		// UnaryNode decide per filter, and EmptyNode rejects all.
		return !(this instanceof ListTerm);
	}

	/**
	 * The base copy hook throws, and copyNode delegates here, so a subclass overriding neither
	 * fails on copyNode.
	 */
	public ClassNode copyAsClass(CopyContext ctx) {
		throw new UnsupportedOperationException();
	}

	public Object copyNode(CopyContext ctx) {
		return this.copyAsClass(ctx);
	}

	@Override
	public boolean isStaticType() {
		// Only SequenceTerm instances report a static type at this level.
		return this instanceof SequenceTerm;
	}

	@Override
	public boolean isSealed() {
		// Sealed unless the node is a NoopNode; GroupNode and LeafNode override this to false.
		return !(this instanceof NoopNode);
	}

	@Override
	public TypeMembers<ClassNode> getMembers() {
		// Returns owner, which stays null until setMembers is called.
		return this.owner;
	}

	public ClassNode itemAt(int i) {
		// Delegates to owner, so it throws NullPointerException before setMembers has run.
		return owner.getAt(i);
	}

	@Override
	public List<ClassNode> getTypeParameters() {
		// Type parameters are unsupported here: the call throws LoadException with a message
		// decoded from the table.
		throw new LoadException(decodeSpan(0, 56, 6852));
	}

	@Override
	public boolean isNestedSubtypeOf(MemberType type, ClassType target) {
		return false;
	}

	@Override
	public ClassType getOuter() {
		return null;
	}

	@Override
	public Set<MemberType> getNestedTypes() {
		// Returns null rather than an empty set, so callers must check; GroupNode overrides it.
		return null;
	}

	@Override
	public void setMembers(
			TypeMembers<ClassNode> members) {
		this.owner = members;
	}
	@Override
	public MemberType getSuperType() {
		return null;
	}

	@Override
	public final String toString() {
		TextEmitter emitter = new TextEmitter();
		emitter.write(this.getClass().getSimpleName());
		emitter.write(decodeSpan(56, 58, 16711));
		emitter.apply(this);
		return emitter.toString();
	}

	/**
	 * Member table of the enclosing class; subclasses pass it as the scope to resolvers and
	 * substitutions, so it must be set before those passes.
	 */
	public TypeMembers<ClassNode> owner;
}
