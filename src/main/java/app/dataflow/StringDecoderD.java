/*
 * Turns encoded short arrays into strings by XORing each element with an int key and narrowing the
 * result to char. computeMask XORs a constant with Reflect.hashCodeOf of a string decoded from the
 * private three-element table. decodeShorts takes a start and a count, while decodeTable takes a
 * start and an exclusive end. The public seed field is not read by any method shown here.
 */
package app.dataflow;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoderD {
	public static int seed = -83;

	private static short[] table = {28257, 28260, 28267};

	/**
	 * Reads length elements starting at offset; for example, offset 1 and length 2 read values[1]
	 * and values[2]. The char cast keeps the low 16 bits of each XOR.
	 */
	public static String decodeShorts(short[] values, int offset, int length, int key) {
		char[] chars = new char[length];

		for (int i = 0; i < length; i++) {
			chars[i] = ((char) (values[(i + offset)] ^ key));
		}

		return new String(chars);
	}

	/**
	 * The result has length - offset chars, so decodeTable(0, 3, k) covers table[0] to table[2].
	 */
	private static String decodeTable(int offset, int length, int key) {
		char[] chars = new char[length - offset];

		for (int i = 0; i < (length - offset); i++) {
			chars[i] = ((char) (table[(offset + i)] ^ key));
		}

		return new String(chars);
	}

	/**
	 * XORs the constant with Reflect.hashCodeOf of the three decoded table chars.
	 */
	public static int computeMask() {
		String str = decodeTable(0, 3, 26755);

		return 0xFFE54CDD ^ Reflect.hashCodeOf(str);
	}

	public static String decodeHexString(String str) {
		int pos = 0;

		String hexAlphabet = "";

		String key = "";

		// Builds the digit alphabet and a fresh random key on each call. Each i ^ digit adds one
		// or two decimal characters, so the key is 15 to 30 chars long and keyLength is never
		// zero.
		for (int i = 0; i < 15; i++) {
			hexAlphabet = hexAlphabet + Integer.toHexString(i);

			int digit = (int)(Math.random() * 10.0D);

			key = key + (i ^ digit);
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length() / 2);

		// Two characters make one byte: "1b" gives 1 << 4 | 11 = 27. With an odd-length input,
		// charAt(i + 1) throws at the last character.
		for (int i = 0; i < str.length(); i += 2) {
			baos.write((byte)(hexAlphabet.indexOf(str.charAt(i)) << 4 | hexAlphabet.indexOf(str.charAt(i + 1))));
		}

		byte[] xor = baos.toByteArray();

		int length = xor.length;

		int keyLength = key.length();

		// any non-empty output fails here on index -1
		while (length > 0) {
			xor[-1] = ((byte)(xor[-1] ^ key.charAt(-1 % keyLength)));
		}

		for (; pos < xor.length; pos = "".length() + 1) {
		}

		return new String(xor);
	}
}
