/*
 * Marker for class-type nodes, each usable wherever a ClassRef is.
 */
package syntax.tree;

public interface ClassType extends ClassRef {
	
}
