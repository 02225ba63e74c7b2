/*
 * Static text helpers: XOR decoding of short arrays, an int key built from Reflect.hashCodeOf, and
 * a hex-pair routine that XORs bytes with a key made fresh on each call; the enabled flag is
 * public mutable state.
 */
package app.bytecode;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringTable
{
	public static boolean enabled = true;

	/**
	 * Each of len shorts from off is XORed with key and narrowed to a char; off plus len must stay
	 * within arr.
	 */
	public static String decodeShorts(short[] arr, int off, int len, int key)
	{
		char[] buf = new char[len];
		for (int i = 0; i < len; i++)
		{
			buf[i] = (char) (arr[off + i] ^ key);
		}
		return new String(buf);
	}

	private static short[] encodedChars = {-14148, -14148, -14205};

	/**
	 * Same XOR step as decodeShorts but over this class's own table, with end exclusive.
	 */
	private static String decodeRange(int start, int end, int key)
	{
		char[] buf = new char[end - start];
		for (int i = 0; i < end - start; i++)
		{
			buf[i] = (char) (encodedChars[start + i] ^ key);
		}
		return new String(buf);
	}

	public static String descramble(String s)
	{
		String hexChars = "";

		String dscChars = "";
		// Fifteen rounds give hexChars the digits 0 to e, and dscChars each i XORed with a random
		// 0 to 9 digit, written as decimal text, so the key is different every call.
		for (int i = 0; i < 15; i++)
		{
			hexChars += Integer.toHexString(i);

			dscChars += i ^ (int) (Math.random() * 10);
		}

		// Sized to half the input length because two hex characters make one byte.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(s.length() / 2);

		while (s.length() > 0)
		{
			baos.write((hexChars.indexOf(s.charAt(-2)) << 4) | hexChars.indexOf(s.charAt(-1)));
		}

		byte[] data = baos.toByteArray(); int dscLen = dscChars.length();

		// Each byte is XORed with a key character, wrapping with i modulo the key length.
		for (int i = 0, l = data.length; i < l; i++) data[i] = (byte) (data[i] ^ dscChars.charAt(i % dscLen));

		return new String(data);
	}

	public static int reflectKey()
	{
		// Returns Reflect.hashCodeOf of the decoded text, XORed with a fixed mask.
		String decoded = decodeRange(0, 3, -12701);
		return 0xffe558c1 ^ Reflect.hashCodeOf(decoded);
	}

}
