/*
 * Models a node holding an optional SyntaxNode header followed by an ordered list of CountedNode
 * items, and renders it through an Emitter. getChildNodes exposes the header first and then the
 * items in list order. render writes fixed text pieces recovered by decode, then the header, or a
 * fallback piece when the header is null. It then writes the items indented, with a new line
 * between each pair, and a closing piece after dedenting.
 */
package app.node;

import app.classpath.FreezableList;
import app.codec2.Emitter;
import app.collect.ArrayUtils;

import java.util.List;

public final class BlockNode extends Node
{
	/**
	 * XOR-masked characters; each decode call reads its own slice of this table with its own mask.
	 */
	private static short[] encoded;

	static
	{
		encoded = new short[] {
			(short)0x00C6,
			(short)0x00C2,
			(short)0x00DC,
			(short)0x00C1,
			(short)0x00D6,
			(short)0x00DD,
			(short)0x206C,
			(short)0x2064,
			(short)0x0E1D,
			(short)0x0E1D,
			(short)0x0E1D,
			(short)0x1E50,
			(short)0x1E59,
			(short)0x1E02,
			(short)0x1FE1,
		};
	}

	public SyntaxNode header;
	public final List<CountedNode> items;

	/**
	 * Rebuilds limit - offset characters by XORing each short in encoded[offset..limit) with
	 * chunk, so offset must not exceed limit and limit must not exceed the table length.
	 */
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
		var count = items.size();
		
		if (header != null)
		{
			++count;
		}
		
		// Sized exactly as items.size() plus one when header is set, so a header with three items
		// gives four slots.
		var nodes = new Node[count];
		
		if (header != null)
		{
			nodes[index] = header;
			++index;
		}
		
		for (var node : items)
		{
			nodes[index] = node;
			++index;
		}
		
		return ArrayUtils.asList(nodes);
	}

	@Override
	public final void render(Emitter emitter)
	{
		emitter.append(decode(0, 6, 0xB5));
		emitter.append(decode(6, 8, 0x204C));
		
		if (header != null)
		{
			header.render(emitter);
		}
		else
		{
			emitter.append(decode(8, 11, 0x0E33));
		}
		
		emitter.append(decode(11, 14, 0x1E79));
		emitter.indent();
		
		var itemCount = items.size();
		
		for (var itemIndex = 0; itemIndex < itemCount; itemIndex++)
		{
			var node = items.get(itemIndex);
			
			if (itemIndex != 0)
			{
				emitter.newLine();
			}
			
			node.render(emitter);
		}
		
		emitter.dedent();
		emitter.append(decode(14, 15, 0x1F9C));
	}

	public BlockNode()
	{
		this.items = new FreezableList<>();
	}
}
