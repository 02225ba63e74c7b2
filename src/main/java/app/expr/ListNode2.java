/*
 * Abstract base for nodes that hold a kind, a name and a list of element expressions. Enclosing
 * references, substitution and argument rewriting are applied to every element, through
 * ListOps.substituteAll and ByteReader.visitAll. Each of these returns the node itself rather than
 * a new one.
 */
package app.expr;

import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.RefCollector;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.TypeMembers;
import app.typemodel.Type;
import app.typeref.TypeRef;
import app.tree7.ByteReader;
import java.util.List;

public abstract class ListNode2 extends Node {

	public final Type kind;
	public final String name;
	public final List<ClassType> elements;

	public ListNode2(Coverage context, TypeRef info, Type kind, String name, List<ClassType> elements) {

		super(context, info);

		this.kind = kind;
		this.name = name;
		this.elements = elements;
	}

	@Override
	public void setEnclosing(RefCollector collector) {
		for (ClassType e : elements)
			e.setEnclosing(collector);
	}

	@Override
	public ClassType substitute(Environment2 env, ConstraintMap constraints, TypeMembers members) {
		Environment2.ListOps.substituteAll(env, constraints, members, elements);
		return this;
	}

	@Override
	public ClassType withArguments(AccessVisitor out, ConstraintMap constraints, TypeMembers members, AccessMode type) {
		ByteReader.visitAll(elements, out, constraints, members, type);
		return this;
	}

}
