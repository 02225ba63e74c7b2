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
import app.expr.BinaryClause;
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

/** An array element used as a place: element is array[index]. */
public class Compound implements MemberType {
	public BinaryClause element;

	public Compound(BinaryClause element) {
		this.element = element;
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
		return element.getDeclaredKind().getType().getTypeKind() == Kind.PRIMITIVE;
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

	/** Storing into an array may throw (null array, bad index, wrong element class). */
	@Override
	public boolean isInstanceOf(FeatureFilter filter) {
		return true;
	}

	@Override
	public MemberType substituteWith(Environment2 environment, ConstraintMap constraints, TypeMembers members) {
		element = (BinaryClause) element.substitute(environment, constraints, members);
		return this;
	}

	@Override
	public boolean isSubtypeOf(MemberType memberType, ClassType classType) {
		return false;
	}

	@Override
	public MemberType withTypeArgs(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
		element = (BinaryClause) element.withArguments(visitor, constraints, members, mode);
		return this;
	}

	@Override
	public CodeWriter writeTo(CodeWriter writer, boolean defines) {
		return writer.apply(element);
	}

	@Override
	public <T> void accept(ClassType value, TypeMembers<T> statement, Collector2<T> collector) {
		collector.collect(this, statement, value);
	}

	/** Storing an element reads the array and the index. */
	@Override
	public void collectDependencies(RefCollector collector) {
		element.setEnclosing(collector);
	}

	@Override
	public HandleProvider getSourceFile() {
		return null;
	}

	@Override
	public TypeRef getMetadata() {
		return element.getDeclaredKind();
	}

	@Override
	public MemberType copy(CopyContext context) {
		return new Compound((BinaryClause) element.copy(context));
	}

	@Override
	public Object copyAllTo(CopyContext context) {
		return context.mapTarget(this);
	}

	@Override
	public Order getStyle() {
		return Order.PRIMARY;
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
