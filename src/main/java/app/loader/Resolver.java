package app.loader;

import app.output.CodeWriter;
import app.typemodel.Type;
import app.binding2.Binding;
import java.util.List;

/**
 * The name mapping applied to the output: each type may stand for another, and the writer is
 * wrapped so that names come out mapped.
 */
public interface Resolver {
	/** The type the given one is written as. */
	Type resolve(Type type);

	/** The class path (a/b/C) a class path is written as. */
	String map(String path);

	/** resolve applied to each element, in order. */
	List<Type> filter(List<Type> types);

	/** A writer that writes through the mapping. */
	CodeWriter transform(CodeWriter writer);

	/** False for the mapping that changes nothing. */
	boolean isEnabled();

	/** The inner-class entries the mapping gives the type, or null. */
	List<Binding> getChildren(Type type);
}
