/*
 * Renders a plain list of child nodes with the same line-break rules as CompositeNode, but without
 * any header.
 */
package app.node;

import app.classpath.FreezableList;
import app.codec2.Emitter;

import java.util.ArrayList;
import java.util.List;

public final class ContentNode extends Node
{
	public final FreezableList<Node> children;

	@Override
	public final List<Node> getChildNodes()
	{
		// Returns a new list each call, so callers that change the result leave children as it is.
		var result = new ArrayList<Node>(children.size());
		result.addAll(children);
		return result;
	}

	@Override
	public final void render(Emitter emitter)
	{
		var blocks = getChildNodes();
		// Starting true keeps the first child from getting a leading new line.
		var previous = true;
		
		for (var blockIndex = 0; blockIndex < blocks.size(); ++blockIndex)
		{
			var node = blocks.get(blockIndex);
			var current = node instanceof SyntaxNode || node instanceof LineBreakNode;
			
			if (blockIndex != 0 && !current || !previous)
			{
				emitter.newLine();
			}
			
			node.render(emitter);
			
			if (current)
			{
				emitter.newLine();
			}
			
			previous = current;
		}
	}

	public ContentNode()
	{
		this.children = new FreezableList<>();
	}
}
