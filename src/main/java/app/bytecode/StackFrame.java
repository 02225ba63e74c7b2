/*
 * Record for one frame range: start and end offset keys, a local count and a type, plus list
 * positions that FrameInsnList fills in from those keys. toString prints every field over several
 * lines using ClassRegistry's line separator.
 */
package app.bytecode;

import androidx.activity.result.a_2;
import androidx.appcompat.widget.x_2;

import app.remap.ClassRegistry;

public class StackFrame
{
	/**
	 * start and end are offset keys matched against instruction list keys, not list positions.
	 */
	public int start = 0;
	public int end = 0;
	public int localCount = 0;
	public String type = null;
	/**
	 * These three stay 0 until FrameInsnList sets them, and become -1 when the matching key is
	 * absent from the list.
	 */
	public int startIndex = 0;
	public int endIndex = 0;
	public int handlerIndex = 0;

	@Override
	public String toString()
	{

		String ln = ClassRegistry.lineSeparator();
		// Labels and values are joined in three groups split by the line separator, with start,
		// end and local count first, then the three positions, then a final label; type and the
		// separator are passed to x_2.a with the result.
		return x_2.a((a_2.a(decode(0, 6, 22436)).append(start).append(decode(6, 11, 18782)).append(end).append(decode(11, 21, 18923)).append(localCount).append(ln).append(decode(21, 33, 21899)).append(startIndex).append(decode(33, 44, 23009))
		.append(endIndex).append(decode(44, 60, 18957)).append(handlerIndex).append(ln).append(decode(60, 76, 20361))), type, ln);
	}

	private static short[] encodedChars = {22466, 22486, 22475, 22473, 22430, 22404, 18814, 18730, 18737, 18788, 18814, 18891, 18819, 18826, 18821, 18831, 18823, 18830, 18841, 18897, 18891, 21997, 22009, 21988, 21990, 21972, 21986, 21989, 22008, 22015, 22009, 21937, 21931, 22977, 22933, 22926, 22974, 22920, 22927, 22930, 22933, 22931, 23003, 22977, 18989, 19045, 19052, 19043, 19049, 19041, 19048, 19071, 19026, 19044, 19043, 19070, 19065, 19071, 18999, 18989, 20460, 20465, 20458, 20460, 20473, 20477, 20448, 20454, 20455, 20426, 20453, 20456, 20474, 20474, 20403, 20393};

	/**
	 * XORs each table entry from start up to end exclusive with key to form one label.
	 */
	private static String decode(int start, int end, int key)
	{
		char[] buf = new char[end - start];
		for (int i = 0; i < end - start; i++)
		{
			buf[i] = (char) ((int) encodedChars[start + i] ^ key);
		}
		return new String(buf);
	}

}
