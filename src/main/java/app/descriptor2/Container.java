/*
 * Exposes a set of members together with a StreamWriter returned as its location.
 */
package app.descriptor2;

import java.util.Set;

import app.writer.StreamWriter;

public interface Container {
	Set<? extends Member> getMembers ();

	StreamWriter getLocation ();
}
