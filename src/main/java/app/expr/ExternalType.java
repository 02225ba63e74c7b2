/*
 * Models an explicit constructor call at the start of a constructor. It records whether Java would
 * write the call implicitly and which class's constructor runs. Output chooses this or super by
 * comparing that class with the type of the object expression. It then writes only the arguments
 * the method prototype does not mark as skipped.
 */
package app.expr;

import app.coverage.Coverage;
import app.model.ClassType;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.serial.MemberRef;
import app.serial.Table;
import app.typemodel.Type;
import java.util.List;
import text.codec.Order;

/**
 * A constructor's call of another constructor of the object being built, super(args) (or
 * this(args) when target is the class itself): head is the object, items the arguments, target
 * the class whose constructor runs.
 */
public class ExternalType extends FunctionNode {
	/** A call Java writes implicitly when it has no arguments (super() of the direct superclass). */
	public final boolean optional;
	/** The class whose constructor is called. */
	public final Type target;

	public ExternalType(Coverage context, Table table, MemberRef source, ClassType head, List<ClassType> items, List<Boolean> flags,
			boolean optional, Type target) {
		super(context, table, source, head, items, flags);
		this.optional = optional;
		this.target = target;
	}

	@Override
	public ClassType copy(CopyContext context) {
		return new ExternalType(this.context, resolver, source, context.mapElement(head), context.copyAll(items), flags, optional, target);
	}

	@Override
	public Order getStyle() {
		return Order.POSTFIX;
	}

	@Override
	public CodeWriter writeBody(CodeWriter writer) {
		// A call of another constructor of the same class is this(...), else super(...).
		boolean own = target != null && target.equals(head.getDeclaredKind().getType());
		writer.writeToken(own ? "this" : "super").writeChar('(');
		boolean first = true;
		for (int i = 0; i < items.size(); i++) {
			// A skipped position prints nothing and leaves first unchanged, so commas fall only
			// between printed arguments. For example, with a, b, c and b skipped, the output is
			// super(a, c).
			if (meta.isSkipped(i))
				continue;
			if (!first)
				writer.write(", ");
			items.get(i).apply(writer);
			first = false;
		}
		return writer.writeChar(')');
	}

	@Override
	public boolean equals(Object o) {
		// Target is compared null-safely, since the constructor accepts a null target.
		return o instanceof ExternalType && super.equals(o) && java.util.Objects.equals(target, ((ExternalType) o).target);
	}

	@Override
	public int hashCode() {
		return items.hashCode();
	}
}
