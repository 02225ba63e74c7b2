/*
 * List of Group items that is itself a FlagNode and sends visitors to visitGroupList.
 */
package app.tree;

import app.util7.ItemList;

public class GroupList extends ItemList<Group> implements FlagNode {
	public GroupList() { super(); }
	public GroupList(int i) { super(i); }
	
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitGroupList(this);
	}
}
