/*
 * Represents a static method call. The owner class and method come from the prototype, and the
 * arguments are a private list copied from the one given. The result type is the one passed in or,
 * when that is null, the resolved method's result. Rewrite, substitution and enclosing passes
 * visit only the arguments. Result collection reports the owner, then each argument, then the
 * result type. Matching and equality compare owner, method name, descriptor and arguments in
 * order.
 */
package app.expr;

import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.serial.MemberRef;
import app.tree7.ByteReader;
import app.typemodel.Type;
import app.typeref.TypeRef;
import java.util.ArrayList;
import java.util.List;
import resolver.FeatureFilter;
import text.codec.Order;

/**
 * A static method call, Owner.name(args): source names the method, meta is its prototype (its
 * class is meta.ownerType, its name meta.methodName), args are the arguments.
 */
public class NewObjectNode extends ContainerNode {
	public final List<ClassType> args;

	/** resultType null: the method's declared return type. */
	public NewObjectNode(Coverage context, MemberRef source, List<? extends ClassType> args, TypeRef resultType) {
		// A null result type makes construction resolve source to read the method's result.
		super(context, source, resultType != null ? resultType : new TypeRef(source.resolve().result, 10));
		// Copying into a new ArrayList detaches this node from the caller's list and widens List<?
		// extends ClassType> to a list of ClassType.
		this.args = new ArrayList<ClassType>(args);
	}

	/** The class the method is declared in. */
	public Type getOwner() {
		return meta.ownerType;
	}

	@Override
	public void rewriteChildren(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
		ByteReader.visitAll(args, visitor, constraints, members, mode);
	}

	@Override
	public void collectTypes(List<Type> result) {
		result.add(meta.ownerType);
	}

	@Override
	public List<Type> getTypes() {
		// Returns null rather than a list; the owner type is reported through collectTypes
		// instead.
		return null;
	}

	@Override
	public List<ClassType> getElements() {
		return args;
	}

	@Override
	public ClassType copy(CopyContext context) {
		// The copy passes the current result type, so the method is not resolved again.
		return new NewObjectNode(this.context, source, context.copyAll(args), info);
	}

	@Override
	public Coverage getCoverage() {
		return Coverage.combine(this, args);
	}

	@Override
	public void setEnclosing(RefCollector collector) {
		for (ClassType arg : args)
			arg.setEnclosing(collector);
	}

	/** A call may throw anything. */
	@Override
	public boolean isSubclassOf(FeatureFilter filter) {
		return true;
	}

	@Override
	public ClassType substitute(Environment2 env, ConstraintMap constraints, TypeMembers members) {
		Environment2.ListOps.substituteAll(env, constraints, members, args);
		return this;
	}

	@Override
	public ClassType withArguments(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
		ByteReader.visitAll(args, visitor, constraints, members, mode);
		return this;
	}

	@Override
	public void onResult(d_2 collector) {
		collector.x(meta.ownerType);
		for (ClassType arg : args)
			arg.onResult(collector);
		collector.x(info.getType());
	}

	@Override
	public Order getStyle() {
		return Order.PRIMARY;
	}

	@Override
	public CodeWriter writeBody(CodeWriter writer) {
		// Writes Owner.name( with the name taken from source and the prototype passed to
		// writeProperty.
		writer.writeNode(meta.ownerType).writeChar('.').writeProperty(source.getName(), meta, false, false).writeChar('(');
		boolean first = true;
		for (int i = 0; i < args.size(); i++) {
			// Arguments the prototype marks as skipped are left out, and a comma goes only between
			// printed arguments.
			if (meta.isSkipped(i))
				continue;
			if (!first)
				writer.write(", ");
			args.get(i).apply(writer);
			first = false;
		}
		return writer.writeChar(')');
	}

	@Override
	public boolean matches(Object target, EqualityChecker checker) {
		if (target == this)
			return true;
		if (!(target instanceof NewObjectNode))
			return false;
		NewObjectNode other = (NewObjectNode) target;
		// Owner, name, descriptor and argument count are checked first, so mismatched calls are
		// rejected before any argument is compared.
		if (!checker.equalObjects(meta.ownerType, other.meta.ownerType) || !meta.methodName.equals(other.meta.methodName)
				|| !checker.equalObjects(meta.descriptor, other.meta.descriptor)
				|| args.size() != other.args.size())
			return false;
		for (int i = 0; i < args.size(); i++)
			if (!checker.equalMatchers(args.get(i), other.args.get(i)))
				return false;
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof NewObjectNode))
			return false;
		NewObjectNode other = (NewObjectNode) o;
		return meta.ownerType.equals(other.meta.ownerType) && meta.methodName.equals(other.meta.methodName)
				&& meta.descriptor.equals(other.meta.descriptor) && args.equals(other.args);
	}

	@Override
	public int hashCode() {
		// Owner and descriptor are left out of the hash. This stays consistent with equals,
		// because calls that are equal still share name and arguments.
		return meta.methodName.hashCode() * 31 + args.hashCode();
	}
}
