/*
 * Abstract node base that exposes children by index within a start-to-end range and is always
 * written in the LIST style.
 */
package app.expr;

import app.coverage.Coverage;
import app.model.ClassType;
import text.codec.Order;
import app.typeref.TypeRef;

public abstract class IndexedNode extends Node
{
	public IndexedNode(Coverage context, TypeRef type)
	{
		super(context, type);
	}
	public abstract ClassType getChild(int index);
	public abstract int getStart();
	public abstract int getEnd();
	@Override
	public Order getStyle()
	{
		return Order.LIST;
	}
}
