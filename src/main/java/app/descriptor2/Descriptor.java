/*
 * Read-only view of a flagged, named element that carries a set of attribute children.
 */
package app.descriptor2;

import java.util.Set;

public interface Descriptor extends Comparable<Descriptor> {
	int getFlags ();

	Set<? extends Attribute> getChildren ();

	String getName ();
}
