/*
 * Mutable pair of ints with value equality, ordering by first and then second, and a formatted
 * text form.
 */
package app.node;

public final class IntPair implements Comparable<IntPair>
{
	public static final int ZERO = 0;
	private static short[] encoded;

	static
	{
		encoded = new short[] {
			(short)0x41A8,
			(short)0x419B,
			(short)0x4194,
			(short)0x419D,
			(short)0x419F,
			(short)0x41D2,
			(short)0x41DF,
			(short)0x419E,
			(short)0x41D6,
			(short)0x41DA,
			(short)0x41DF,
			(short)0x419E,
			(short)0x41D3,
		};
	}

	/**
	 * Both fields are public and mutable, and changing them while the pair is held in a hash or
	 * sorted collection breaks lookups.
	 */
	public int first;
	public int second;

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
	public final int compareTo(IntPair other)
	{
		// Any pair sorts after null.
		if (other == null)
		{
			return 1;
		}
		
		// Orders by first and then by second, so (1, 9) precedes (2, 0) and (2, 0) precedes (2,
		// 3).
		var result = Integer.compare(first, other.first);
		
		if (result == 0)
		{
			result = Integer.compare(second, other.second);
		}
		
		return result;
	}

	public IntPair()
	{
	}

	public IntPair(int first, int second)
	{
		this.first = first;
		this.second = second;
	}

	@Override
	public final boolean equals(Object obj)
	{
		var result = false;
		
		if (this == obj)
		{
			result = true;
		}
		else if (obj instanceof IntPair)
		{
			var pair = (IntPair)obj;
			
			result = pair.second == second && pair.first == first;
		}
		
		return result;
	}

	@Override
	public final int hashCode()
	{
		// Uses the same fields as equals, so equal pairs hash alike; for example, (3, 4) gives 3 *
		// 31 + 4 = 97, and an overflow simply wraps.
		return first * 31 + second;
	}

	@Override
	public final String toString()
	{
		var args = new Object[] {first, second};
		
		// The decoded format string receives first and second as its two arguments.
		return String.format(decode(ZERO, 13, 0x41FA), args);
	}
}
