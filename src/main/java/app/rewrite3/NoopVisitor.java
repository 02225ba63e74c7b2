/*
 * Stateless Visitor that ignores every result, shared through INSTANCE for callers that must pass
 * one.
 */
package app.rewrite3;

import app.typeref.TypeRef;

/** The visitor used when call results need no watching: it leaves the result as it is. */
public class NoopVisitor implements Visitor {
	public static final NoopVisitor INSTANCE = new NoopVisitor();

	@Override
	public void visit(TypeRef result) {
		// nothing is watched in this mode
	}
}
