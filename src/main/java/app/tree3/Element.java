/*
 * Common interface of the tree nodes, adding type checks and accessors to SingleItem<Node>, each
 * with a default that means absent. Boolean checks other than isBranch default to false, element
 * links default to Empty.INSTANCE, and expressions and types default to NullLiteral.INSTANCE.
 * getIndex defaults to 0 and listChildren to ItemList.EMPTY. Each node class overrides only what
 * it carries, and accept is the one abstract method, so visitors pick the handling by double
 * dispatch.
 */
package app.tree3;

import app.util7.ItemList;
import app.util7.SingleItem;
import nodes.Expression;
import nodes.ExprNode;
import nodes.NullLiteral;

public interface Element extends SingleItem<Node> {
	default boolean isSequence() {
		return false;
	}

	default Element getSibling() {
		return Empty.INSTANCE;
	}

	default Element getNext() {
		return Empty.INSTANCE;
	}

	default int getIndex() {
		return 0;
	}

	default ExprNode getType() {
		return NullLiteral.INSTANCE;
	}

	default Expression getSource() {
		return NullLiteral.INSTANCE;
	}

	default boolean isEmpty() {
		return false;
	}

	default boolean isLabelled() {
		return false;
	}

	default boolean isNil() {
		return false;
	}

	default boolean isMarker() {
		return false;
	}

	default boolean isVisible() {
		return false;
	}

	default boolean isIndexed() {
		return false;
	}

	default boolean isSource() {
		return false;
	}

	default boolean isBranch() {
		// Decided by runtime type rather than by an override, so any subclass of Branch also
		// answers true.
		return this instanceof Branch;
	}

	default boolean isReference() {
		return false;
	}

	default boolean isOptional() {
		return false;
	}

	default boolean isBlock() {
		return false;
	}

	default Expression getTarget() {
		return NullLiteral.INSTANCE;
	}

	default ItemList<Group.Tag> listChildren() {
		return ItemList.EMPTY;
	}

	default boolean isLeaf() {
		return false;
	}

	default Expression getName() {
		return NullLiteral.INSTANCE;
	}

	default boolean isWrapper() {
		return false;
	}

	default boolean isText() {
		return false;
	}

	default ExprNode getValueType() {
		return NullLiteral.INSTANCE;
	}

	default boolean isRaw() {
		return false;
	}

	default Element getOwner() {
		return Empty.INSTANCE;
	}

	default boolean isValue() {
		return false;
	}

	default Element getParent() {
		return Empty.INSTANCE;
	}

	/** True for the statement that exits a monitor (its monitor is getSource()). */
	default boolean isRoot() {
		return false;
	}

	default boolean isLoop() {
		return false;
	}

	void accept(Visitor visitor);
}
