/*
 * An array element used as a place, wrapping one array-access expression. Substitution and
 * rewriting replace that expression in place and return this object; writing, metadata, result
 * collection, equality and hashing all pass to it. It reports possible effects, and it writes at
 * PRIMARY rather than ATOM precedence.
 */
package app.binding;

import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.expr.BinaryClause;
import app.model.MemberType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typeref.TypeRef;
import resolver.FeatureFilter;
import text.codec.Order;

/** An array element used as a place: element is array[index]. */
public class Compound extends Place {
	public BinaryClause element;

	public Compound(BinaryClause element) {
		this.element = element;
	}

	/** Storing into an array may throw (null array, bad index, wrong element class). */
	@Override
	public boolean isInstanceOf(FeatureFilter filter) {
		return true;
	}

	@Override
	public MemberType substituteWith(Environment2 environment, ConstraintMap constraints, TypeMembers members) {
		// The substituted expression must still be a BinaryClause; anything else fails the cast.
		element = (BinaryClause) element.substitute(environment, constraints, members);
		return this;
	}

	@Override
	public MemberType withTypeArgs(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
		// As with substitution, the result is cast back and stored, and this same object is
		// returned.
		element = (BinaryClause) element.withArguments(visitor, constraints, members, mode);
		return this;
	}

	@Override
	public CodeWriter writeTo(CodeWriter writer, boolean defines) {
		// The defines flag is not used; the element expression writes itself.
		return writer.apply(element);
	}

	/** Storing an element reads the array and the index. */
	@Override
	public void collectDependencies(RefCollector collector) {
		element.setEnclosing(collector);
	}

	@Override
	public TypeRef getMetadata() {
		// The value type comes from the access expression rather than being stored here.
		return element.getDeclaredKind();
	}

	@Override
	public MemberType copy(CopyContext context) {
		// Copying deep-copies the access, so the copy shares no mutable expression with this
		// place.
		return new Compound((BinaryClause) element.copy(context));
	}

	@Override
	public Order getStyle() {
		// PRIMARY replaces Place's ATOM default; wrapWith still writes without checking order.
		return Order.PRIMARY;
	}

	@Override
	public void onResult(d_2 collector) {
		element.onResult(collector);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Compound && ((Compound) o).element.equals(element);
	}

	@Override
	public int hashCode() {
		return element.hashCode();
	}

	@Override
	public String toString() {
		return element.toString();
	}
}
