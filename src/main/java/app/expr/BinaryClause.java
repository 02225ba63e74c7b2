/*
 * Models reading one array element, keeping the array and index expressions in mutable fields that
 * rewrite passes replace in place. The result type is computed once, at construction, from the
 * array's declared type, and the index is hinted as int. Every traversal (enclosing, result
 * collection, rewriting) visits the array before the index, except substitution, which goes index
 * first.
 */
package app.expr;

import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.config.Collation;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typemodel.ColumnRef;
import app.typemodel.Type;
import app.typeref.TypeRef;
import java.util.Objects;
import resolver.FeatureFilter;
import text.codec.Order;

/** An element of an array: array[index]. Its type is the array's element type. */
public class BinaryClause extends Node {
	public ClassType array;
	public ClassType index;

	public BinaryClause(Coverage context, ClassType array, ClassType index) {
		super(context, new TypeRef(elementType(array), 10));
		this.array = array;
		this.index = index;
		// Hints the index's declared kind as int, because a subscript is an int.
		index.getDeclaredKind().setHint(ColumnRef.INT);
	}

	private static Type elementType(ClassType array) {
		Type type = array.getDeclaredKind().getType();
		// When the type has one or more dimensions, its canonical form stands for the element. A
		// non-array type passes through unchanged, so construction never fails on it.
		return type.getDimensions() > 0 ? type.getCanonical() : type;
	}

	@Override
	public ClassType copy(CopyContext context) {
		// The copy is built fresh, so its result type is computed again from the mapped array.
		return new BinaryClause(this.context, context.mapElement(array), context.mapElement(index));
	}

	@Override
	public Coverage getCoverage() {
		return Coverage.combine(this, java.util.Arrays.asList(array, index));
	}

	/** Reading an element may throw (null array, index out of bounds). */
	@Override
	public boolean isSubclassOf(FeatureFilter filter) {
		return true;
	}

	@Override
	public void setEnclosing(RefCollector collector) {
		array.setEnclosing(collector);
		index.setEnclosing(collector);
	}

	@Override
	public ClassType substitute(Environment2 env, ConstraintMap constraints, TypeMembers members) {
		// Substitution runs right to left, the order the operands were pushed in reverse.
		index = index.substitute(env, constraints, members);
		array = array.substitute(env, constraints, members);
		return this;
	}

	@Override
	public ClassType withArguments(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
		array = visitor.rewriteExpression(array, constraints, members, mode);
		index = visitor.rewriteExpression(index, constraints, members, mode);
		return this;
	}

	@Override
	public void onResult(d_2 collector) {
		array.onResult(collector);
		index.onResult(collector);
	}

	@Override
	public Order getStyle() {
		return Order.PRIMARY;
	}

	@Override
	public CodeWriter writeBody(CodeWriter writer) {
		// Wrapping at PRIMARY precedence brackets any looser array expression, as in (a ? b :
		// c)[i]. The index needs no brackets inside the subscript.
		array.wrapWith(writer, Order.PRIMARY, Collation.STANDARD).writeChar('[');
		return index.apply(writer).writeChar(']');
	}

	@Override
	public boolean matches(Object o, EqualityChecker checker) {
		if (o == this)
			return true;
		if (!(o instanceof BinaryClause))
			return false;
		BinaryClause other = (BinaryClause) o;
		return checker.equalMatchers(array, other.array) && checker.equalMatchers(index, other.index);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof BinaryClause))
			return false;
		BinaryClause other = (BinaryClause) o;
		return array.equals(other.array) && index.equals(other.index);
	}

	@Override
	public int hashCode() {
		// Hashes both fields, matching equals, which compares array and index.
		return Objects.hash(array, index);
	}
}
