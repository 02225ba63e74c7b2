/*
 * Static helpers that turn XOR-scrambled short arrays back into strings and derive an int key from
 * Reflect.hashCodeOf. decodeShorts and decodeString share one scheme, where each output char is a
 * source short XOR a key. decodeShorts reads any caller array for a given count. decodeString
 * reads only the class's own table, from start up to end.
 */
package app.descriptor2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexStringCodec {

	public static int seed;
	static {
		seed = -96;
	}

	public static String decodeShorts (final short[] source, final int start, final int count, final int key) {
		final char[] result = new char[count];
		for (int i = 0; i < count; i++)
			result[i] = (char) (source[start + i] ^ key);
		return new String(result);
	}

	private static String decodeString (final int start, final int end, final int key) {
		final char[] result = new char[end - start];
		for (int i = 0; i < end - start; i++)
			result[i] = (char) (encodedChars[start + i] ^ key);
		return new String(result);
	}

	/**
	 * Flips the bits of the constant in whatever Reflect.hashCodeOf returns.
	 */
	public static int computeKey () {
		// The three table entries are XOR-ed with -22677 and hashed, and the hash is then XOR-ed
		// with the constant.
		return 0xffe53a00 ^ Reflect.hashCodeOf(decodeString(0, 3, -22677));
	}

	public static String decodeText (final String s) {
		String endorsedChars = "";
		String seed = "";
		// Builds a lookup string of the hex digits for 0 through 14. It also builds a seed of
		// decimal numbers, each i XOR a random value from 0 to 9, so the seed changes from call to
		// call.
		for (int i = 0; i < 15; i++) {
			endorsedChars = new StringBuffer().append(endorsedChars).append(Integer.toHexString(i)).toString();
			seed = new StringBuffer().append(seed).append(i ^ (int) (Math.random() * 10.0D)).toString();
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream(s.length() / 2);
		// Each pair of input chars becomes one byte, and the first char's position in the lookup
		// string gives the high four bits.
		for (int i = 0; i < s.length(); i += 2)
			out.write(endorsedChars.indexOf(s.charAt(i)) << 4 | endorsedChars.indexOf(s.charAt(i + 1)));
		final byte[] bytes = out.toByteArray();
		final int length = bytes.length;
		final int seedLength = seed.length();
		// throws for any non-empty input, index -1 is out of bounds
		while (length > 0)
			bytes[-1] ^= seed.charAt(-1 % seedLength);
		for (int i = 0; i < bytes.length; i = "".length() + 1)
			;
		return new String(bytes);
	}

	private static short[] encodedChars = { -24180, -24177, -24183 };
}
