/*
 * Holds XOR-based string helpers: decoding a slice of a short table with a key, and a key derived
 * from the hash of a decoded table string.
 */
package app.model7;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class Strings {

	/**
	 * Decode a String from a short array and offset
	 */
	public static String decodeShortArray(short a[], int offset, int l,
			final int key) {
		// Here l is a count of chars read from offset, unlike decodeEncoded, where it is an end
		// index.
		final char ch[] = new char[l];
		for (int i = 0; i < l; i++) {
			ch[i] = (char) (a[offset+i] ^ key);
		}
		return new String(ch);
	}

	/**
	 * Xored Strings
	 * @return String
	 */
	private static String decodeEncoded(int offset, int l, final int key) {
		final char ch[] = new char[l-offset];
		for (int i = 0; i < l-offset; i++) {
			ch[i] = (char) (((int) encoded[offset+i]) ^ key);
		}
		return new String(ch);
	}

	public static int computeKey() {
		return (0xdc4d ^ Reflect.hashCodeOf(decodeEncoded(0, 2, 4525)));
	}

	private static short[] encoded = {5966, 5962};


	public static boolean flag = false;

	public static String decodeScrambled(String escaped) {
		String hexkey = "", randomizer = "";

		int i,j,l;

		// hexkey becomes the fifteen hex digits 0 to e, so indexOf maps 'a' to 10; randomizer gets
		// one decimal number per step, a digit 0 to 9 XORed with i, for example 5 XOR 12 gives 9.
		for(i=0; i<15; i++)
		{
			hexkey = hexkey + Integer.toHexString(i);
			randomizer = randomizer + (( (int) (10*Math.random())) ^ i);
		}

		final ByteArrayOutputStream buffer = new ByteArrayOutputStream(escaped.length()/2);

		// Reads at negative indexes, so any non-empty input throws here
		while (escaped.length() > 0)
		{
			buffer.write(hexkey.indexOf(escaped.charAt(-2)) << 4 | hexkey.indexOf(escaped.charAt(-1)));
		}
		final byte[] res = buffer.toByteArray();

        int k = 0;

        // k wraps to 0 at randomizer's length, so byte i is XORed with randomizer character i mod
        // that length.
        for(i = 0, j = res.length, l = randomizer.length(); i<j; i++, k++)
            {
            if (k >= l) { k = 0; }
			res[i] ^= randomizer.charAt(k);
            }

		return new String(res);
	}

}
