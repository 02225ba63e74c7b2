package app.event;

import analysis.Collector2;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.Filter;
import analysis.RefCollector;
import analysis.RefKind;
import androidx.activity.result.d_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.config.Collation;
import app.graph4.IntRange;
import app.graph4.NamedNode;
import app.graph4.NamedTag;
import app.graph4.NodeStore;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.transport.HandleProvider;
import app.typemodel.Kind;
import app.typeref.TypeRef;
import resolver.FeatureFilter;
import text.codec.Order;

/**
 * A local variable: its slot in the method's frame (-1 for one the engine made up), the
 * definition range it belongs to, its name and its inferred type. Two locals are the same when
 * slot, range and name agree.
 */
public class Event implements MemberType {
	public final int slot;
	public final IntRange ident;
	public final NamedNode name;
	public final TypeRef type;
	/** The bytecode offset where the variable was first stored. */
	public final int rawOffset;
	/** Declared final. */
	public boolean isFinal;
	/** Declared with var. */
	public boolean isVar;
	/** The declared type with its type annotations, where the class file gives one. */
	public HandleProvider declaredType;

	public Event(int slot, IntRange ident, NodeStore namer, int rawOffset, boolean clashed, TypeRef type) {
		this.slot = slot;
		this.ident = ident;
		this.name = namer.createNode(rawOffset, ident, slot, clashed);
		this.type = type;
		this.rawOffset = rawOffset;
	}

	/** A variable the engine introduces under the given name. */
	public Event(String name, TypeRef type) {
		this.slot = -1;
		this.ident = null;
		this.name = new NamedTag(name);
		this.type = type;
		this.rawOffset = -1;
	}

	/** A variable in the given slot under the given name, its type not known yet. */
	public Event(String name, int slot) {
		this.slot = slot;
		this.ident = null;
		this.name = new NamedTag(name);
		this.type = new TypeRef();
		this.rawOffset = -1;
	}

	@Override
	public boolean isInterface() {
		return isVar;
	}

	@Override
	public boolean isFinal() {
		return isFinal;
	}

	@Override
	public boolean isPrimitive() {
		return type.getType().getTypeKind() == Kind.PRIMITIVE;
	}

	@Override
	public ConstraintMap<MemberType> getBounds(Filter<MemberType, ?> filter) {
		return new ConstraintMap<MemberType>(this, filter);
	}

	/** Marks the variable final. */
	@Override
	public void resetState() {
		isFinal = true;
	}

	/** Marks the variable as declared with var. */
	@Override
	public void clearCache() {
		isVar = true;
	}

	/** Reading a local throws nothing. */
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
		return name.attachWithFlag(writer, defines);
	}

	@Override
	public <T> void accept(ClassType value, TypeMembers<T> statement, Collector2<T> collector) {
		collector.handle(this, statement, value);
	}

	@Override
	public void collectDependencies(RefCollector collector) {
		// A local is reached without reading anything else (unlike a field of an object or an
		// array element), so it reports no dependencies; its own uses are collected by the nodes.
	}

	@Override
	public HandleProvider getSourceFile() {
		return declaredType;
	}

	@Override
	public TypeRef getMetadata() {
		return type;
	}

	/** Locals are shared, not copied. */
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

	/** A local's type is named where it is declared, which collects it; the use adds nothing. */
	@Override
	public void onResult(d_2 collector) {
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Event))
			return false;
		Event other = (Event) o;
		return slot == other.slot && java.util.Objects.equals(ident, other.ident) && name.getName().equals(other.name.getName());
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(slot, ident, name.getName());
	}

	@Override
	public String toString() {
		return name.getName();
	}
}
