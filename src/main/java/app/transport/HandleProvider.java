/*
 * Joins a Transform with the Visitor from getHandle; the visitor must place the annotations before
 * apply writes the annotated type.
 */
package app.transport;

import app.output.Transform;
import app.typemodel.Visitor;

/**
 * A type as it is written with its type annotations: the visitor from getHandle places each
 * annotation on the part of the type its path names, and apply writes the type with them.
 */
public interface HandleProvider extends Transform {
	Visitor getHandle();
}
