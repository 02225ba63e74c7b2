/*
 * Pairs a member with an enclosing class type. hasDecl selects what apply writes: the member's
 * full type (with an extra prefix when the member is final), or the member itself. Either way it
 * then writes a fixed text and the class type. setHandler turns hasDecl on when it receives an
 * Event equal to the held member; after that, getChildren and matchesDecl report the member.
 * onEvent and process may replace the member or the type, and rewrite simplifies the type using
 * the member's metadata kind. Equality, and so matchesNode, compares member and class type but not
 * hasDecl.
 */
package app.ast2;

import analysis.ConstraintMap;
import androidx.activity.result.d_2;
import app.codec.ValueCursor;
import app.config.ResultListener;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.event.Event;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.listener.Listener;
import app.matching.Visitor;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.output.CodeWriter;
import math.expr.ExpressionRewriter;
import app.typeref.TypeRef;
import app.visit.Rewritable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import traversal.TraversalListener;

/** Node holding a member and a class type, optionally writing the member's type too. */
public class DeclNode extends BaseNode implements Rewritable {
	/**
	 * When true, the member is written with its type and returned by getChildren; set by the
	 * four-argument constructor or by setHandler.
	 */
	public boolean hasDecl;
	public MemberType member;
	/**
	 * Character data for decodeString: indexes 0-45 give the exception message in setHandler,
	 * 46-51 the text for final members, and 52-54 the text before the class type.
	 */
	private static short[] ENCODED = { (short)11323, (short)11292, (short)11280, (short)11287, (short)11294, (short)11353, (short)11288, (short)11274, (short)11282, (short)11292, (short)11293, (short)11353, (short)11277, (short)11286, (short)11353, (short)11284, (short)11288, (short)11275, (short)11282, (short)11353, (short)11290, (short)11275, (short)11292, (short)11288, (short)11277, (short)11286, (short)11275, (short)11353, (short)11295, (short)11286, (short)11275, (short)11353, (short)11278, (short)11275, (short)11286, (short)11287, (short)11294, (short)11353, (short)11279, (short)11288, (short)11275, (short)11280, (short)11288, (short)11291, (short)11285, (short)11292, (short)1836, (short)1827, (short)1828, (short)1835, (short)1830, (short)1898, (short)2086, (short)2107, (short)2086 };

/**
 * Returns to - from characters, each being ENCODED[from + i] XOR key.
 */
private static String decodeString(int from, int to, int key) {
	char[] out = new char[to - from];
	for (int i = 0; i < to - from; i++)
		out[i] = (char)(ENCODED[from + i] ^ key);
	return new String(out);
}
/** Class type written after the member in {@link #apply}. */
public ClassType enclosing;

@Override
public boolean rewrite(ExpressionRewriter rewriter) {
	// The simplified type replaces the stored one, and the method always reports true.
	enclosing = rewriter.simplifyCast(enclosing, member.getMetadata().getKind());
	return true;
}

@Override
public List<MemberType> getChildren() {
	// Returns null, not an empty list, while the type declaration is off.
	if (hasDecl) {
		return Arrays.asList(member);
	} else {
		return null;
	}
}

@Override
public void setHandler(MemberType handled, TypeMembers<Node> type) {
	// Members that are not Events are ignored, and the type argument is never used.
	if (handled instanceof Event) {
		Event event = (Event)handled;
		// An Event that differs from the held member is rejected before any state changes.
		if (!event.equals(member)) {
			String s1 = decodeString(0, 46, 11385);
			throw new IllegalArgumentException(s1);
		}
		hasDecl = true;
		TypeRef ref = event.type;
		// The event type's resolved target is released only when the reference reports itself
		// resolved.
		if (ref.isResolved()) {
			ref.resolved.release();
		}
	}
}

@Override
public void onEvent(AccessVisitor visitor) {
	// onEnd is called with the owner first; then the member and the type are each replaced by what
	// the visitor returns.
	visitor.onEnd(owner);
	member = visitor.visitMember(member, null, owner, null);
	enclosing = visitor.rewriteExpression(enclosing, null, owner, null);
}

@Override
public CodeWriter apply(CodeWriter codeWriter) {
	if (hasDecl) {
		// The extra prefix exists only on the hasDecl path; a final member written through
		// codeWriter.apply gets none.
		if (member.isFinal()) {
			String s2 = decodeString(46, 52, 1866);
			codeWriter.write(s2);
		}
		MemberType.TypeWriter.writeType(codeWriter, member);
	} else {
		codeWriter.apply(member);
	}
	String s1 = decodeString(52, 55, 2054);
	// Both branches end with the same text, the class type and a space.
	codeWriter.write(s1).apply(enclosing).writeSpace();
	return codeWriter;
}

@Override
public boolean equals(Object other) {
	// Checks run in order: identity, then null, then type. member.equals is called on this node's
	// member, so that member must be non-null whenever another DeclNode is compared.
	if (other == this) {
		return true;
	}
	else if (other == null) {
		return false;
	}
	else if (other instanceof DeclNode) {
		DeclNode other2 = (DeclNode)other;
		if (!member.equals(other2.member)) {
			return false;
		}
		else if (!enclosing.equals(other2.enclosing))
			return false;
		// hasDecl is left out of the comparison.
		return true;
	}
	return false;
}

@Override
public boolean matchesNode(ValueCursor other, Listener listener) {
	Node peek = (Node)other.current();
	// Delegates to equals, so the current element must be a DeclNode with equal member and class
	// type; the cursor advances only on a match.
	if (!equals(peek)) {
		return false;
	}
	other.advance();
	return true;
}

@Override
public void onResult(d_2 diagnostics) {
	member.onResult(diagnostics);
	ResultListener local = this.enclosing;
	// The member has already been notified when a null diagnostics argument throws here; the throw
	// happens even when no class type is set.
	Objects.requireNonNull(diagnostics);
	if (local != null) {
		local.onResult(diagnostics);
	}
}

public DeclNode(Coverage coverage, MemberType element, ClassType enclosing, boolean includeType) {
	super(coverage);
	this.member = element;
	this.enclosing = enclosing;
	this.hasDecl = includeType;
}

/**
 * Shorter form that leaves the type declaration off.
 */
public DeclNode(Coverage coverage, MemberType element, ClassType enclosing) {
	super(coverage);
	this.member = element;
	this.enclosing = enclosing;
	this.hasDecl = false;
}

@Override
public void process(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
	MemberType member2 = member;
	// The member is replaced by the copy the visitor returns with type arguments applied.
	member2 = member2.withTypeArgs(visitor, constraints, members, mode);
	member = member2;
}

@Override
public Coverage getCoverage() {
	// Only the class type is a coverage source; the member is not.
	Coverable ret = enclosing != null ? enclosing : null;
	Coverable[] sources = { ret };
	return Coverage.factory.combine(this, sources);
}

@Override
public void restoreContext(Visitor linker, NodeStack stack) {
}

@Override
public void attachListener(TraversalListener visitor) {
	// The class type receives the listener first, and then the member is visited with that type
	// and the owner.
	enclosing.setEnclosing(visitor);
	member.accept(enclosing, owner, visitor);
}

@Override
public void setChildren(List<Node> dest) {
	dest.add(this);
}

public boolean matchesDecl(MemberType element) {
	// True only when the type declaration is on and the given element equals the held member.
	if (hasDecl && member.equals(element)) {
		return true;
	}
	return false;
}
}
