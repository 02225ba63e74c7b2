/*
 * A marker combining Visitable with SingleItem of ExprNode, implemented by ExprNode and ExprList.
 */
package app.tree;

import app.util7.SingleItem;

public interface PropNode extends Visitable, SingleItem<ExprNode> {}
