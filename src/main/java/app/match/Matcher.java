/*
 * Declares the one operation that every pattern element implements, so that elements can nest
 * inside one another and share a single cursor and listener.
 */
package app.match;

import app.codec.ValueCursor;
import app.listener.Listener;

/**
 * One element of a statement pattern over T (the statements): it matches at the cursor's position, advancing the cursor
 * past what it matched, and reports its bindings to the listener.
 */
public interface Matcher<T> {
	boolean matchesNode(ValueCursor cursor, Listener listener);
}
