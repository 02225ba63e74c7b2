/*
 * Holds an optional SyntaxNode header and a list of child nodes, and renders them in sequence,
 * placing line breaks according to each node's kind. getChildNodes builds a fresh list with the
 * header first, and render walks that list.
 */
package app.node;

import app.classpath.FreezableList;
import app.codec2.Emitter;

import java.util.ArrayList;
import java.util.List;

public class CompositeNode extends Node
{
	public final FreezableList<Node> items;
	public SyntaxNode header;

	@Override
	public final List<Node> getChildNodes()
	{
		var result = new ArrayList<Node>(items.size() + 1);
		
		if (header != null)
		{
			result.add(header);
		}
		
		result.addAll(items);
		return result;
	}

	@Override
	public void render(Emitter emitter)
	{
		var nodes = getChildNodes();
		var previous = true;
		
		for (var nodeIndex = 0; nodeIndex < nodes.size(); ++nodeIndex)
		{
			var node = nodes.get(nodeIndex);
			// SyntaxNode and LineBreakNode count as line-like, and each of them is followed by a
			// new line after rendering.
			var current = node instanceof SyntaxNode || node instanceof LineBreakNode;
			
			// Parsed as (nodeIndex != 0 && !current) || !previous, with previous starting true so
			// the first node never gets a leading break; plain then plain gives one break between
			// them, while line-like then plain gives the trailing break plus one more.
			if (nodeIndex != 0 && !current || !previous)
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

	public CompositeNode()
	{
		this.items = new FreezableList<>();
	}
}
