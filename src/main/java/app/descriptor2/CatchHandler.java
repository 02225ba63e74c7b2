/*
 * Read-only view of one catch entry, with its code, address and value text, comparable to other
 * entries.
 */
package app.descriptor2;

import app.feed.Valued;

public interface CatchHandler extends Comparable<CatchHandler> {
	Valued getCode ();

	int getAddress ();

	String getValue ();
}
