/*
 * Describes a reference through its page range or page info, a category, two flags and a title,
 * with getTarget choosing the container it resolves to.
 */
package app.node;

import app.types.ArrayTypeRange;
import app.types.ContainerNode;
import app.types.TypeNode;

public final class ReferenceInfo
{
	public ArrayTypeRange page;
	public ContainerNode pageInfo;
	public TypeNode category;
	public boolean hidden;
	public boolean redirect;
	public String title;

	/**
	 * pageInfo takes precedence over page; with only page set the result is page.bound, which may
	 * be null, and with neither set the result is null.
	 */
	public final ContainerNode getTarget()
	{
		ContainerNode result;
		
		if (pageInfo != null)
		{
			result = pageInfo;
		}
		else if (page != null)
		{
			result = page.bound;
		}
		else
		{
			result = null;
		}
		
		return result;
	}

	/**
	 * Returns true exactly when getTarget would return non-null.
	 */
	public final boolean hasTarget()
	{
		var result = false;
		
		if (pageInfo != null)
		{
			result = true;
		}
		else if (page != null)
		{
			result = page.bound != null;
		}
		
		return result;
	}

	public final TypeNode getCategory()
	{
		return category;
	}

	public final void setCategory(TypeNode category)
	{
		this.category = category;
	}

	@Override
	public final String toString()
	{
		// Returns null when title has not been set.
		return title;
	}
}
