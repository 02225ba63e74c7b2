/*
 * Renders a section made of an optional SyntaxNode heading, an optional body and an optional
 * subsection. render writes opening pieces, then the heading or a fallback piece, then the body
 * indented, then a closing piece. The subsection block has its own pieces and indentation and ends
 * with the same closing piece. It is written only when the subsection has at least one item.
 * getChildNodes still lists a non-null subsection even when that subsection is empty.
 */
package app.node;

import app.codec2.Emitter;
import app.collect.ArrayUtils;

import java.util.List;

public final class SectionNode extends Node
{
	private static short[] encoded;

	static
	{
		encoded = new short[] {
			(short)0x19FF,
			(short)0x19F0,
			(short)0x1D7F,
			(short)0x1D77,
			(short)0x0C19,
			(short)0x0C19,
			(short)0x0C19,
			(short)0x214F,
			(short)0x2146,
			(short)0x211D,
			(short)0x0362,
			(short)0x0FC3,
			(short)0x0FCA,
			(short)0x0FD5,
			(short)0x0FC3,
			(short)0x20E5,
			(short)0x20BE,
		};
	}

	public SyntaxNode heading;
	public CompositeNode body;
	public CompositeNode subsection;

	@Override
	public final void render(Emitter emitter)
	{
		emitter.append(decode(0, 2, 0x1996));
		emitter.append(decode(2, 4, 0x1D5F));
		
		if (heading != null)
		{
			heading.render(emitter);
		}
		else
		{
			emitter.append(decode(4, 7, 0x0C37));
		}
		
		emitter.append(decode(7, 10, 0x2166));
		emitter.indent();
		
		if (body != null)
		{
			body.render(emitter);
		}
		
		emitter.dedent();
		// Kept in a variable so the subsection block closes with the same piece as the body.
		var arrow = decode(10, 11, 0x031F);
		emitter.append(arrow);
		
		// Only items is checked, so a subsection with a header but no items is not rendered at
		// all.
		if (subsection != null && !subsection.items.isEmpty())
		{
			emitter.append(decode(11, 15, 0x0FA6));
			emitter.append(decode(15, 17, 0x20C5));
			emitter.indent();
			subsection.render(emitter);
			emitter.dedent();
			emitter.append(arrow);
		}
	}

	/**
	 * XORs each short in encoded[offset..limit) with chunk to produce limit - offset characters.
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
		var count = 0;
		
		if (heading != null)
		{
			++count;
		}
		
		if (body != null)
		{
			++count;
		}
		
		if (subsection != null)
		{
			++count;
		}
		
		// The array length is the count of non-null fields, from zero to three, so a missing
		// heading moves body into slot zero.
		var nodes = new Node[count];
		
		if (heading != null)
		{
			nodes[index] = heading;
			++index;
		}
		
		if (body != null)
		{
			nodes[index] = body;
			++index;
		}
		
		if (subsection != null)
		{
			nodes[index] = subsection;
		}
		
		return ArrayUtils.asList(nodes);
	}

	public SectionNode()
	{
	}
}
