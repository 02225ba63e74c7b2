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
import app.typemodel.Type;
import app.typeref.TypeRef;
import resolver.FeatureFilter;
import text.codec.Order;

/**
 * The place a local class is declared at: scope placement treats the class like a local, and its
 * declaration statement is dropped before the method is written (the class body is written with
 * the class's inner classes).
 */
public class BindingMarker implements MemberType {
	/** The local class. */
	public final Type type;
	private final TypeRef typeRef;

	public BindingMarker(Type type) {
		this.type = type;
		this.typeRef = new TypeRef(type, 10, true);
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
		return false;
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

	@Override
	public CodeWriter writeTo(CodeWriter writer, boolean defines) {
		return writer.writeNode(type);
	}

	@Override
	public <T> void accept(ClassType value, TypeMembers<T> statement, Collector2<T> collector) {
		collector.collect(this, statement, value);
	}

	/** The local-class marker has no parts that a use of it reads. */
	@Override
	public void collectDependencies(RefCollector collector) {
	}

	@Override
	public HandleProvider getSourceFile() {
		return null;
	}

	@Override
	public TypeRef getMetadata() {
		return typeRef;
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
		collector.x(type);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BindingMarker && ((BindingMarker) o).type.equals(type);
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}

	@Override
	public String toString() {
		return "class " + type.getQualifiedName();
	}
}
