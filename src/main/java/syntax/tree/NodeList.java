/*
 * ItemList of TypeParam nodes, Wildcards included, that is itself a TypeNode visited through
 * visitNodeList.
 */
package syntax.tree;

import app.util7.ItemList;

public class NodeList<T extends TypeParam> extends ItemList<T> implements TypeNode {

	public NodeList() {
		super();
	}

	public NodeList(int arrayOverflow) {
		super(arrayOverflow);
	}

	@Override
	public void accept(Visitor v) {
		v.visitNodeList(this);
	}
}
