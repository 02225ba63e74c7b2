/*
 * Holds three public final references set once by the constructor: the outside type, and the
 * nested types that its simple name and its qualified name each run into.
 */
package app.rewrite4;

import app.typemodel.ClassType;

/**
 * An outside type of a class whose simple name and whose qualified name both name types nested in
 * the class, so neither may be written for it as is.
 */
public class NodeTriple {
	public final ClassType outside;
	public final ClassType bySimple;
	public final ClassType byQualified;

	public NodeTriple(ClassType outside, ClassType bySimple, ClassType byQualified) {
		this.outside = outside;
		this.bySimple = bySimple;
		this.byQualified = byQualified;
	}
}
