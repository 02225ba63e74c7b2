/*
 * Lets an expression node report whether it is expandable.
 */
package app.expr;

public interface Expandable
{
	public boolean isExpandable();
}
