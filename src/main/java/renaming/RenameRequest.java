/*
 * Wraps another naming context so code inside the nested class inner can be written. The root
 * becomes inner, and names of types nested in inner come from Utils.relativeName against inner.
 * Every other question goes unchanged to outer: imports, nodes, exports, labels, accessibility and
 * the type strategy. So both contexts share that state.
 */
package renaming;

import analysis.Pair;
import app.collect2.Utils;
import app.output.FlowUtil;
import app.output.Strategy;
import app.typemodel.ClassType;
import app.typemodel.Type;
import java.util.Set;

/**
 * The naming context inside a nested class being written: types nested in that class are named
 * relative to it, everything else as the enclosing writer's context names it.
 */
public class RenameRequest implements Context2 {
	public final Context2 outer;
	public final ClassType inner;

	public RenameRequest(Context2 outer, ClassType inner) {
		this.outer = outer;
		this.inner = inner;
	}

	/** True for a type nested (at any depth) in the inner class. */
	public boolean isInside(Type type) {
		// The instanceof test guards the cast in describe. Inner itself is excluded, so
		// getName(inner) still goes to outer rather than naming inner relative to itself.
		return type instanceof ClassType && !type.equals(inner) && ((ClassType) type).qualifier.contains(inner);
	}

	@Override
	public ClassType getRoot() {
		return inner;
	}

	@Override
	public Set<Pair> getImports() {
		return outer.getImports();
	}

	@Override
	public Set<ClassType> getNodes() {
		return outer.getNodes();
	}

	@Override
	public Set<ClassType> getAllNodes() {
		return outer.getAllNodes();
	}

	@Override
	public Set<ClassType> getExports() {
		return outer.getExports();
	}

	@Override
	public boolean hasNode(ClassType type) {
		return outer.hasNode(type);
	}

	@Override
	public String getName(ClassType type) {
		return isInside(type) ? Utils.relativeName(getTypeInfo(), type, inner, false) : outer.getName(type);
	}

	@Override
	public String describe(Type type, FlowUtil context) {
		// The cast is reached only after isInside has confirmed the type is a ClassType.
		return isInside(type) ? Utils.relativeName(getTypeInfo(), (ClassType) type, inner, false) : outer.describe(type, context);
	}

	@Override
	public String getLabel(ClassType type) {
		return outer.getLabel(type);
	}

	@Override
	public boolean isAccessible(Type type, String name, FlowUtil context) {
		return outer.isAccessible(type, name, context);
	}

	@Override
	public boolean contains(Type type, String name) {
		return outer.contains(type, name);
	}

	@Override
	public Strategy getTypeInfo() {
		return outer.getTypeInfo();
	}
}
