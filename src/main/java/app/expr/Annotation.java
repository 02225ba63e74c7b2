/*
 * Represents an expression that creates an object of an anonymous class and writes the class body
 * in place after the arguments. The constructor resolves the created type to its class layout,
 * then marks that layout and its methods so the class is written here rather than elsewhere.
 * Output goes through InterfaceEmitter together with the argument children. Copies share the same
 * target, and equality applies an exact-type test before deferring to the list node's check.
 */
package app.expr;

import analysis.EqualityChecker;
import app.coverage.Coverage;
import app.emit.InterfaceEmitter;
import app.layout.ClassInfo;
import app.model.ClassType;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.serial.MemberRef;
import app.typemodel.Type;
import app.typeref.TypeRef;
import java.util.List;
import resolver.FeatureFilter;
import text.codec.Order;

/**
 * The creation of an anonymous class, new X(args) { body }: children are the constructor's
 * arguments, target the anonymous class, whose body is written in place.
 */
public class Annotation extends ListNode {
	public final ClassInfo target;

	public Annotation(Coverage coverage, TypeRef type, MemberRef constructor, List<ClassType> args) {
		super(coverage, type, constructor, args);
		Type created = type.getType();
		// Only a class type resolves to a layout. Any other created type leaves target null, and
		// then nothing is marked.
		this.target = created instanceof app.typemodel.ClassType ? ((app.typemodel.ClassType) created).resolveEntity() : null;
		if (target != null) {
			// The class is written here, in place: not among its outer class's members, and its
			// constructors are implied (state 4).
			target.detached = true;
			for (app.layout.ExecutionContext init : target.getMethods())
				init.state = 4;
		}
	}

	private Annotation(Coverage coverage, Annotation source, CopyContext context) {
		super(coverage, source, context);
		this.target = source.target;
	}

	/** The anonymous class. */
	public Type getType() {
		return info.getType();
	}

	@Override
	public ClassType copy(CopyContext context) {
		// The copy keeps the very same target layout, so the marks set by the first constructor
		// still hold for it.
		return new Annotation(this.context, this, context);
	}

	@Override
	public Coverage getCoverage() {
		return Coverage.combine(this, children);
	}

	/** Creating an object runs a constructor, which may throw. */
	@Override
	public boolean isSubclassOf(FeatureFilter filter) {
		return true;
	}

	@Override
	public Order getStyle() {
		return Order.PRIMARY;
	}

	@Override
	public CodeWriter writeBody(CodeWriter writer) {
		writer.writeToken("new ");
		return new InterfaceEmitter().emitTypeBody(target, settings, children, false, writer);
	}

	@Override
	public boolean matches(Object o, EqualityChecker checker) {
		return o instanceof Annotation && super.matches(o, checker);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Annotation && super.equals(o);
	}

	@Override
	public int hashCode() {
		// Hashes on the argument children alone, so creations with the same arguments land in the
		// same bucket.
		return children.hashCode();
	}
}
