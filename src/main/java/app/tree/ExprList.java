/*
 * A list of ExprNode items that is itself a PropNode and dispatches to visitExprList.
 */
package app.tree;

import app.util7.ItemList;

public class ExprList extends ItemList<ExprNode> implements PropNode { @Override public void accept(NodeVisitor visitor) { visitor.visitExprList(this); } }
