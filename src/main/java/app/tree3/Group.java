/*
 * Visible node with a head element, a list of children and a tail element, optionally preceded by
 * a second list. The attributes field holds Tag items and the tags field holds Attribute items.
 * getParent returns head, getSibling returns tail, and listChildren returns the attributes list of
 * Tags, which is the list type Element declares for children.
 */
package app.tree3;

import app.util7.ItemList;
import descriptor2.ClassType;
import nodes.Expression;

public class Group implements Node {
	public Group(Element head, ItemList<Tag> attributes, Element tail) {
		// The three-argument form leaves tags null, so any code reading tags must handle null.
		this.tags = null;
		this.head = head;
		this.attributes = attributes;
		this.tail = tail;
	}

	public Group(ItemList<Attribute> tags, Element head, ItemList<Tag> attributes, Element tail) {
		this.tags = tags;
		this.head = head;
		this.attributes = attributes;
		this.tail = tail;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public Element getSibling() {
		return this.tail;
	}

	@Override
	public Element getParent() {
		return this.head;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitGroup(this);
	}

	@Override
	public ItemList<Tag> listChildren() {
		return this.attributes;
	}

	public Element head;
	public ItemList<Tag> attributes;
	public Element tail;
	public ItemList<Attribute> tags;
	/**
	 * Entry holding a class type, a string name and an owner expression; getName returns the owner
	 * expression, not the name string.
	 */
	public static class Attribute implements Node {
		public Attribute(ClassType node, String name, Expression owner) {
			this.node = node;
			this.name = name;
			this.owner = owner;
		}
		public ClassType node;
		public String name;
		public Expression owner;

		@Override
		public void accept(Visitor visitor) {
			visitor.visitAttribute(this);
		}

		@Override
		public Expression getName() {
			return this.owner;
		}
	}

	/**
	 * Child entry whose nesting level is exposed through getIndex and whose owning element is
	 * exposed through getOwner; accept calls visitTag.
	 */
	public static class Tag implements Node {
		public Tag(int level, ClassType node, String text, Element owner) {
			this.NAMES = null;
			this.level = level;
			this.node = node;
			this.text = null;
			this.owner = owner;
		}

		public ClassType node;
		public Element owner;
		public ItemList<ClassType> NAMES;
		public int level;
		public String text;
		@Override
		public int getIndex() {
			return this.level;
		}

		@Override
		public Element getOwner() {
			return this.owner;
		}

		public String getText() {
			return this.text;
		}

		@Override
		public void accept(Visitor visitor) {
			visitor.visitTag(this);
		}
	}
}
