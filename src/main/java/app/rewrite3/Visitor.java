/*
 * Single-callback interface; NoopVisitor ignores results and ReplaceVisitor flags unresolved ones.
 */
package app.rewrite3;

import app.typeref.TypeRef;

/** Told of the result type of each call the translator meets, before the call is typed further. */
public interface Visitor {
	void visit(TypeRef result);
}
