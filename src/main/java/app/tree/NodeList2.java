/*
 * List of Node items whose size2 is the kind of its first node, or 0 when the list is empty, and
 * which visitors reach through visitNodeList2.
 */
package app.tree;

import app.util7.ItemList;

public class NodeList2 extends ItemList<Node> implements SizedNode {
	
	@Override
	public int size2() {
		return isEmpty() ? 0 : get(0).kind;
	}

	public NodeList2() {
		super();
	}

	public NodeList2(int size) {
		super(size);
	}
	
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitNodeList2(this);
	}
}
