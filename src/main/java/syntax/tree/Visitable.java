/*
 * Node that accepts a Visitor by calling the visit method for its own kind.
 */
package syntax.tree;

public interface Visitable {

	public void accept(Visitor v);

}
