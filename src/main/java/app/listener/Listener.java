package app.listener;

import app.crypto3.TypeCache;
import app.graph3.Node;

/**
 * Collects what a statement pattern bound while it matched: whole statements by name, and the
 * wildcard builder of a named group. A collector overrides what it keeps; the rest is ignored.
 */
public interface Listener {
	/** Forgets everything collected, before a new match is tried. */
	default void clear() {
	}

	/** A statement the pattern bound to the name. */
	default void collectStatement(String name, Node statement) {
	}

	/** The wildcards that matched in the group of this name. */
	default void onWarning(String name, TypeCache wildcards) {
	}
}
