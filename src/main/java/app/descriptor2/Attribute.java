/*
 * Read-only view of a named attribute with an Element value, ordered through Comparable.
 */
package app.descriptor2;

import app.value.Element;

public interface Attribute extends Comparable<Attribute> {
	String getName ();

	Element getValue ();
}
