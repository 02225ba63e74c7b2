/*
 * Summary view of a method: its parameters, body Table, references, annotations and modifiers,
 * with subtitle, summary text and note redeclared from Summary.
 */
package app.descriptor2;

import java.util.List;
import java.util.Set;

import app.codes.Reference;
import app.feed.Summary;

public interface Method2 extends Summary {
	@Override
	String getSubtitle ();

	List<? extends Parameter> getParameters ();

	Table getBody ();

	Set<Reference> getReferences ();

	@Override
	String getSummaryText ();

	Set<? extends Descriptor> getAnnotations ();

	int getModifiers ();

	@Override
	String getNote ();
}
