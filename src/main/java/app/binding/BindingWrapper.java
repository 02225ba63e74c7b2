/*
 * A field reached through an object expression. The object expression can be substituted,
 * rewritten and copied, while the declaring type and declaration are shared with the original.
 * Writing puts "node." before the field name unless the field is resolved. Equality requires the
 * same class-file name, declaring type and object.
 */
package app.binding;

import analysis.ConstraintMap;
import analysis.Environment2;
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
import app.serial.MethodRef;
import app.serial.Operand;
import text.codec.Order;

/** A field of an object used as a place: node is the object expression, written node.name. */
public class BindingWrapper extends Binding {
	/** The object whose field it is. */
	public ClassType node;

	public BindingWrapper(ClassType node, Operand ref) {
		// ref must be a MethodRef; the superclass constructor reads the class, name and value type
		// from it.
		super((MethodRef) ref);
		this.node = node;
	}

	/** The same field on another object. */
	public BindingWrapper(BindingWrapper other, ClassType node) {
		super(other);
		this.node = node;
	}

	@Override
	public MemberType substituteWith(Environment2 environment, ConstraintMap constraints, TypeMembers members) {
		// node is replaced in place and the same wrapper is returned, so callers holding this
		// object see the substituted object too.
		node = node.substitute(environment, constraints, members);
		return this;
	}

	@Override
	public MemberType withTypeArgs(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
		// Rewriting also mutates this wrapper rather than building a new one.
		node = visitor.rewriteExpression(node, constraints, members, mode);
		return this;
	}

	/** A resolved field (the enclosing instance) is written by its name alone. */
	@Override
	public CodeWriter writeTo(CodeWriter writer, boolean defines) {
		if (!isResolved())
			node.wrapWith(writer, Order.REFERENCE, Collation.STANDARD).writeChar('.');
		// getName supplies the declared, possibly renamed, name; defines is passed through to the
		// writer.
		return writer.writeField(getName(), type, false, false, defines);
	}

	/** Using the field reads its object. */
	@Override
	public void collectDependencies(RefCollector collector) {
		node.setEnclosing(collector);
	}

	@Override
	public MemberType copy(CopyContext context) {
		// Copying deep-copies the object expression but shares the field data through the copy
		// constructor.
		return new BindingWrapper(this, node.copy(context));
	}

	@Override
	public void onResult(d_2 collector) {
		node.onResult(collector);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof BindingWrapper))
			return false;
		BindingWrapper other = (BindingWrapper) o;
		// The comparison uses the class-file name, not getName, so renaming does not affect
		// equality.
		return name.equals(other.name) && type.equals(other.type) && node.equals(other.node);
	}

	@Override
	public int hashCode() {
		// The hash combines the same three parts as equals, with 31 as the multiplier.
		return (name.hashCode() * 31 + type.hashCode()) * 31 + node.hashCode();
	}
}
