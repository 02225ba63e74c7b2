/*
 * Marker interface that adds nothing to FlagNode.
 */
package app.tree;

public interface Group extends FlagNode {
	
}
