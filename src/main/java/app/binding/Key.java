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
import app.typeref.TypeRef;
import core.history.CacheSlot;
import resolver.FeatureFilter;
import text.codec.Order;

/**
 * A value on the operand stack, labelled while the method is turned into statements: index
 * numbers the label, slot is the stack entry it lives in. Labels are replaced by the values they
 * hold, or become local variables, before the method is written.
 */
public class Key implements MemberType {
	public final int index;
	public final CacheSlot slot;
	public final TypeRef type;

	public Key(int index, CacheSlot slot) {
		this.index = index;
		this.slot = slot;
		this.type = slot.typeRef;
	}

	/** The label of a stack entry, numbered by the entry's id. */
	public Key(long index, CacheSlot slot) {
		this((int) index, slot);
	}

	/** A label with only a type, as pattern wildcards use. */
	public Key(TypeRef type) {
		this.index = -1;
		this.slot = null;
		this.type = type;
	}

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
		return type.getType().getTypeKind() == Kind.PRIMITIVE;
	}

	@Override
	public ConstraintMap<MemberType> getBounds(Filter<MemberType, ?> filter) {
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
		return false;
	}

	@Override
	public MemberType substituteWith(Environment2 environment, ConstraintMap constraints, TypeMembers members) {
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

	/** Labels are not Java; they show as their number where a method is written before they go. */
	@Override
	public CodeWriter writeTo(CodeWriter writer, boolean defines) {
		return writer.write("s" + index);
	}

	@Override
	public <T> void accept(ClassType value, TypeMembers<T> statement, Collector2<T> collector) {
		collector.collect(this, statement, value);
	}

	/** A stack label has no parts of its own that a use of it reads. */
	@Override
	public void collectDependencies(RefCollector collector) {
	}

	@Override
	public HandleProvider getSourceFile() {
		return null;
	}

	@Override
	public TypeRef getMetadata() {
		return type;
	}

	@Override
	public MemberType copy(CopyContext context) {
		return this;
	}

	@Override
	public Object copyAllTo(CopyContext context) {
		return context.mapTarget(this);
	}

	@Override
	public Order getStyle() {
		return Order.ATOM;
	}

	@Override
	public CodeWriter wrapWith(CodeWriter writer, Order order, Collation config) {
		return writeTo(writer, false);
	}

	@Override
	public CodeWriter apply(CodeWriter writer) {
		return writeTo(writer, false);
	}

	@Override
	public void onResult(d_2 collector) {
	}

	@Override
	public String toString() {
		return "s" + index;
	}
}
