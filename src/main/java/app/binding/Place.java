/*
 * Supplies the defaults shared by all places. A place is primitive when its metadata type is.
 * Substitution, rewriting and copying return the same object. It reads nothing, has no effects,
 * and is written at ATOM precedence without parentheses. Subclasses provide writeTo and
 * getMetadata and override the parts that differ. wrapWith and apply both go through writeTo with
 * defines false, so only callers that pass defines themselves can write a defining occurrence.
 */
package app.binding;

import analysis.Collector2;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.Filter;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.config.Collation;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.transport.HandleProvider;
import app.typemodel.Kind;
import resolver.FeatureFilter;
import text.codec.Order;

/**
 * What the places (locals, stack labels, fields, array elements, local-class markers, type uses)
 * share: a place is primitive when the type of its value is, is written as itself at any
 * precedence, reads nothing and is shared rather than copied. Each place overrides what differs.
 */
public abstract class Place implements MemberType {
	@Override
	public boolean isInterface() {
		return false;
	}

	@Override
	public boolean isFinal() {
		return false;
	}

	@Override
	public boolean isPrimitive() {
		// getMetadata must not return null here, and neither may its type; subclasses that know
		// better, such as BindingMarker, override this.
		return getMetadata().getType().getTypeKind() == Kind.PRIMITIVE;
	}

	@Override
	public ConstraintMap<MemberType> getBounds(Filter<MemberType, ?> filter) {
		// The bounds are built on the place itself with the caller's filter.
		return new ConstraintMap<MemberType>(this, filter);
	}

	@Override
	public void resetState() {
	}

	@Override
	public void clearCache() {
	}

	@Override
	public boolean isInstanceOf(FeatureFilter filter) {
		// By default a place answers false whatever the filter; field and array-element places
		// override this to true.
		return false;
	}

	@Override
	public MemberType substituteWith(Environment2 environment, ConstraintMap constraints, TypeMembers members) {
		// A place holds no expression by default, so substitution leaves it unchanged.
		return this;
	}

	@Override
	public boolean isSubtypeOf(MemberType memberType, ClassType classType) {
		return false;
	}

	@Override
	public MemberType withTypeArgs(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
		return this;
	}

	@Override
	public <T> void accept(ClassType value, TypeMembers<T> statement, Collector2<T> collector) {
		// In the base class this is a Place, so collectors receive it through their general
		// overload unless a subclass overrides.
		collector.collect(this, statement, value);
	}

	@Override
	public void collectDependencies(RefCollector collector) {
	}

	@Override
	public HandleProvider getSourceFile() {
		return null;
	}

	@Override
	public MemberType copy(CopyContext context) {
		// Copying shares the place, so copies of a method refer to the same place object unless a
		// subclass deep-copies.
		return this;
	}

	@Override
	public Object copyAllTo(CopyContext context) {
		// The copy context decides the target, letting it map one place to another across the
		// copy.
		return context.mapTarget(this);
	}

	@Override
	public Order getStyle() {
		// ATOM means a place is never parenthesized by precedence.
		return Order.ATOM;
	}

	@Override
	public CodeWriter wrapWith(CodeWriter writer, Order order, Collation config) {
		// Order and collation are ignored, since a default place needs no parentheses.
		return writeTo(writer, false);
	}

	@Override
	public CodeWriter apply(CodeWriter writer) {
		return writeTo(writer, false);
	}

	@Override
	public void onResult(d_2 collector) {
	}
}
