/*
 * Static helpers that XOR-decode either a caller's short array or the class's own three-entry
 * table, and derive an int key from Reflect.hashCodeOf. In each decoder, every output char is a
 * source short XOR the given key.
 */
package app.reflect;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexStringDecoder {

	public static int seed;
	static {
		seed = -74;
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
		// The table is decoded with -27322 and hashed, and that hash is then XOR-ed with 0x1aab23.
		return 0x1aab23 ^ Reflect.hashCodeOf(decodeString(0, 3, -27322));
	}

	public static String decodeText (final String s) {
		String endorsedChars = "";
		String seed = "";
		// The lookup string collects the hex digits for 0 through 14. Each seed part is i XOR a
		// random value from 0 to 9, written in decimal, so the seed length varies between calls.
		for (int i = 0; i < 15; i++) {
			endorsedChars = new StringBuffer().append(endorsedChars).append(Integer.toHexString(i)).toString();
			seed = new StringBuffer().append(seed).append(i ^ (int) (Math.random() * 10.0D)).toString();
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream(s.length() / 2);
		for (;;) {
			if (s.length() <= 0) {
				final byte[] bytes = out.toByteArray();
				// Each byte is XOR-ed with the seed char at its position modulo the seed length l.
				// With l of 20, for example, byte 21 uses seed char 1.
				for (int j = bytes.length, k = 0, l = seed.length(); k < j; k++)
					bytes[k] = (byte) (bytes[k] ^ seed.charAt(k % l));
				return new String(bytes);
			}
			final int h = endorsedChars.indexOf(s.charAt(-2));
			out.write(h << 4 | endorsedChars.indexOf(s.charAt(-1)));
		}
	}

	private static short[] encodedChars = { -27738, -27741, -27738 };
}
