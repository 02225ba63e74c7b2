/*
 * Visitable marker for type nodes, implemented by TypeParam and NodeList.
 */
package syntax.tree;

public interface TypeNode extends Visitable {

}
