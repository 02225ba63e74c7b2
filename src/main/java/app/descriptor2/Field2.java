/*
 * Item view of a field, giving its type, annotations, modifiers and references, with name and path
 * redeclared from Item.
 */
package app.descriptor2;

import java.util.Set;

import app.codes.Reference;
import app.feed.Item;
import app.value.Element;

public interface Field2 extends Item {
	Set<Reference> getReferences ();

	Element getType ();

	Set<? extends Descriptor> getAnnotations ();

	int getModifiers ();

	@Override
	String getName ();

	@Override
	String getPath ();
}
