/*
 * Supplier whose get returns a new, empty ArrayList on each call, one list per request.
 */
package app.node;

import app.types.TypeNode;
import functional.Supplier;

import java.util.ArrayList;
import java.util.List;

public class ListFactory implements Supplier
{
	@Override
	public Object get()
	{
		return create();
	}
	
	private static List<TypeNode> create()
	{
		return new ArrayList<>();
	}
	
	public ListFactory(Processor context)
	{
	}
}
