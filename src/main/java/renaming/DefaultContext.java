/*
 * Answers every question of a class writer as if no class were being written: no root, no imports
 * or used types, no clashes. Every type is named by its qualified name. getTypeInfo always returns
 * the same Identity strategy.
 */
package renaming;

import analysis.Pair;
import app.output.FlowUtil;
import app.output.Strategy;
import app.typemodel.ClassType;
import app.typemodel.Type;
import java.util.Collections;
import java.util.Set;

/**
 * The context of a writer that knows no class: nothing is short-named and every type is written
 * by its qualified name.
 */
public class DefaultContext implements Context2 {
	/**
	 * One strategy per context, returned on every getTypeInfo call.
	 */
	public final Strategy strategy = new Strategy.Identity();

	@Override
	public ClassType getRoot() {
		// Callers must handle a null root, since no class is being written.
		return null;
	}

	@Override
	public Set<Pair> getImports() {
		return Collections.emptySet();
	}

	@Override
	public Set<ClassType> getNodes() {
		return Collections.emptySet();
	}

	@Override
	public Set<ClassType> getAllNodes() {
		return Collections.emptySet();
	}

	@Override
	public Set<ClassType> getExports() {
		return Collections.emptySet();
	}

	@Override
	public boolean hasNode(ClassType type) {
		// Matches the empty getNodes: no type is ever short-named.
		return false;
	}

	@Override
	public String getName(ClassType type) {
		// getName, describe and getLabel all give the qualified name; describe ignores its
		// context.
		return type.getQualifiedName();
	}

	@Override
	public String describe(Type type, FlowUtil context) {
		return type.getQualifiedName();
	}

	@Override
	public String getLabel(ClassType type) {
		return type.getQualifiedName();
	}

	@Override
	public boolean isAccessible(Type type, String name, FlowUtil context) {
		// Never reports a clash, which fits writing every type fully qualified.
		return false;
	}

	@Override
	public boolean contains(Type type, String name) {
		// Reports no member or local names in scope for any type.
		return false;
	}

	@Override
	public Strategy getTypeInfo() {
		return strategy;
	}
}
