package renaming;

import analysis.Pair;
import app.output.FlowUtil;
import app.output.Strategy;
import app.typemodel.ClassType;
import app.typemodel.Type;
import java.util.Set;

/**
 * What the writer of one class knows about the types it names: the class analysed, the types it
 * uses, which of them are written by their short name, and how each type is named.
 */
public interface Context2 {
	/** The class being written. */
	ClassType getRoot();

	/** The short-named types, as (short name, type) pairs. */
	Set<Pair> getImports();

	/** The types written by their short name, in order. */
	Set<ClassType> getNodes();

	/** Every type used. */
	Set<ClassType> getAllNodes();

	/** The inner classes of the class being written that are used. */
	Set<ClassType> getExports();

	/** True when the type is written by its short name. */
	boolean hasNode(ClassType type);

	/** The name the type is written as. */
	String getName(ClassType type);

	/** The name the type is written as in the given context. */
	String describe(Type type, FlowUtil context);

	/** The fully qualified name of the type. */
	String getLabel(ClassType type);

	/** True when the name would clash in the given context. */
	boolean isAccessible(Type type, String name, FlowUtil context);

	/** True when the type has a member or local of that name in scope. */
	boolean contains(Type type, String name);

	/** The naming strategy for illegal identifiers. */
	Strategy getTypeInfo();
}
