/*
 * Abstract expression-node base whose instances always report raw and pass a feature filter only
 * when their declared type is not a ColumnRef.
 */
package app.expr;

import app.coverage.Coverage;
import app.typemodel.ColumnRef;
import resolver.FeatureFilter;
import app.typeref.TypeRef;

public abstract class GuardedNode extends ExpressionNode
{
	public GuardedNode(Coverage context, TypeRef type)
	{
		super(context, type);
	}
	@Override
	public boolean isSubclassOf(FeatureFilter context)
	{
		return !(info.getType() instanceof ColumnRef);
	}
	@Override
	public boolean isRaw()
	{
		return true;
	}
}
