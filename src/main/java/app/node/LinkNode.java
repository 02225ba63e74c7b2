/*
 * Models a node with an optional target, a list of TemplateNode parts and an optional label.
 * getChildNodes lists the target, then the parts, then the label, leaving out whichever ends are
 * null. render writes an opening piece and the target indented between two bracketing pieces, then
 * each part without indentation. When label is set, render then writes a further piece followed by
 * the label, wrapped the same way as the target.
 */
package app.node;

import app.classpath.FreezableList;
import app.codec2.Emitter;
import app.collect.ArrayUtils;

import java.util.List;

public final class LinkNode extends Node
{
	private static short[] encoded;

	static
	{
		encoded = new short[] {
			(short)0x1E4C,
			(short)0x1E4A,
			(short)0x1E41,
			(short)0x1F29,
			(short)0x1F72,
			(short)0x1C94,
			(short)0x08A4,
			(short)0x08AB,
			(short)0x08AC,
			(short)0x08A3,
			(short)0x08AE,
			(short)0x08AE,
			(short)0x08BB,
		};
	}

	public CompositeNode target;
	public boolean piped;
	public final List<TemplateNode> parts;
	public CompositeNode label;

	private static String decode(int offset, int limit, int chunk)
	{
		var chars = new char[limit - offset];
		
		for (var i = 0; i < limit - offset; ++i)
		{
			chars[i] = (char)(encoded[offset + i] ^ chunk);
		}
		
		return new String(chars);
	}

	@Override
	public final List<Node> getChildNodes()
	{
		var index = 0;
		var count = parts.size();
		
		if (target != null)
		{
			++count;
		}
		
		if (label != null)
		{
			++count;
		}
		
		// Sized as parts.size() plus one each for a present target and label; a target with two
		// parts and no label gives three slots, so index stays within the array.
		var nodes = new Node[count];
		
		if (target != null)
		{
			nodes[index] = target;
			++index;
		}
		
		for (var node : parts)
		{
			nodes[index] = node;
			++index;
		}
		
		if (label != null)
		{
			// This is the final slot, so index is not advanced.
			nodes[index] = label;
		}
		
		return ArrayUtils.asList(nodes);
	}

	@Override
	public final void render(Emitter emitter)
	{
		emitter.append(decode(0, 3, 0x1E38));
		// The space and where pieces are reused around the label, so it is bracketed exactly like
		// the target.
		var space = decode(3, 5, 0x1F09);
		emitter.append(space);
		// The bracketing pieces and the indent/dedent pair are written even when target is null.
		emitter.indent();
		
		if (target != null)
		{
			target.render(emitter);
		}
		
		emitter.dedent();
		var where = decode(5, 6, 0x1CE9);
		emitter.append(where);
		
		for (var node : parts)
		{
			node.render(emitter);
		}
		
		if (label != null)
		{
			emitter.append(decode(6, 13, 0x08C2));
			emitter.append(space);
			emitter.indent();
			label.render(emitter);
			emitter.dedent();
			emitter.append(where);
		}
	}

	public LinkNode()
	{
		this.parts = new FreezableList<>();
	}
}
