/*
 * Mapper that replaces one particular ReferenceInfo: the one held as root's value becomes the
 * value of the SyntaxNode in owner's payload, and every other input is returned unchanged.
 */
package app.node;

import app.location.TaggedNode;
import functional.Mapper;

public class TemplateResolver implements Mapper
{
	public final SyntaxNode root;
	public final TaggedNode owner;
	
	@Override
	public Object apply(Object t)
	{
		return replace((ReferenceInfo)t);
	}
	
	private ReferenceInfo replace(ReferenceInfo it)
	{
		ReferenceInfo result;
		
		// The comparison is by identity, not equals; owner.payload must be a SyntaxNode holding a
		// ReferenceInfo, or the casts throw.
		if (it == root.value)
		{
			result = (ReferenceInfo)((SyntaxNode)owner.payload).value;
		}
		else
		{
			result = it;
		}
		
		return result;
	}
	
	public TemplateResolver(Processor handle, SyntaxNode root, TaggedNode owner)
	{
		this.root = root;
		this.owner = owner;
	}
}
