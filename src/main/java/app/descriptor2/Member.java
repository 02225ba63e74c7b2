/*
 * Valued view of a type-like member. It exposes fields, methods, constructors, parameters,
 * annotations, modifiers, owner, signature and exception names.
 */
package app.descriptor2;

import java.util.List;
import java.util.Set;

import app.feed.Valued;

public interface Member extends Valued {
	Iterable<? extends Field2> getFields ();

	Iterable<? extends Method2> getMethods ();

	Iterable<? extends Method2> getConstructors ();

	String getSignature ();

	@Override
	String label ();

	Set<? extends Descriptor> getAnnotations ();

	int getModifiers ();

	String getOwner ();

	Iterable<? extends Field2> getParameters ();

	List<String> getExceptions ();
}
