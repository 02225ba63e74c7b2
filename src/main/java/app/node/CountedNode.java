/*
 * Extends CompositeNode with a list of integer values that is rendered as a prefix before the
 * inherited header-and-items output, which is indented one level. When values is empty, two fixed
 * decoded pieces are written instead. Otherwise each value writes one decoded piece and then a
 * formatted piece that takes the value as its only argument.
 */
package app.node;

import app.classpath.FreezableList;
import app.codec2.Emitter;

import java.util.List;

public final class CountedNode extends CompositeNode
{
	private static short[] encoded;

	static
	{
		encoded = new short[] {
			(short)0x2157,
			(short)0x2156,
			(short)0x2155,
			(short)0x2152,
			(short)0x2146,
			(short)0x215F,
			(short)0x2147,
			(short)0x23E9,
			(short)0x0A37,
			(short)0x0A35,
			(short)0x0A27,
			(short)0x0A31,
			(short)0x2318,
			(short)0x231D,
			(short)0x235C,
			(short)0x2302,
		};
	}

	public final List<Integer> values;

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
	public final void render(Emitter emitter)
	{
		// With values [3, 5], the loop emits two piece-and-format pairs, one per value and in list
		// order.
		if (values.isEmpty())
		{
			emitter.append(decode(0, 7, 0x2133));
			emitter.append(decode(7, 8, 0x23D3));
		}
		else
		{
			for (Integer value : values)
			{
				emitter.append(decode(8, 12, 0x0A54));
				var args = new Object[] {value};
				
				emitter.printFormatted(decode(12, 16, 0x2338), args);
			}
		}
		
		// The indent and dedent pair wraps super.render, so the header and items sit one level
		// deeper than the prefix.
		emitter.indent();
		super.render(emitter);
		emitter.dedent();
	}

	public CountedNode()
	{
		this.values = new FreezableList<>();
	}
}
