/*
 * Turns encoded short arrays into strings by XORing each element with an int key and narrowing the
 * result to char. computeMask XORs a fixed constant with Reflect.hashCodeOf of a string decoded
 * from the private three-element table. decodeShorts takes a start and a count, while decodeTable
 * takes a start and an end bound. The public seed field is not read by any method shown here.
 */
package app.crypto4;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoderC {

	public static int seed = -8;

	private static short[] table = {-18847, -18846, -18856};

	/**
	 * Reads values[offset] up to values[offset + length - 1]. For example, offset 2 and length 3
	 * read indices 2, 3 and 4, and a range past the array end throws
	 * ArrayIndexOutOfBoundsException. Only the low 16 bits of each XOR survive the char cast.
	 */
	public static String decodeShorts(short[] values, int offset, int length, int key) {
		char[] chars = new char[length];

		for (int i = 0; i < length; i++) {
			chars[i] = ((char) (values[(i + offset)] ^ key));
		}

		return new String(chars);
	}

	/**
	 * The second argument is an end index, not a count. decodeTable(0, 3, k) reads table[0] to
	 * table[2] and yields three chars, and an end below the start gives a negative size and throws
	 * NegativeArraySizeException.
	 */
	private static String decodeTable(int offset, int length, int key) {
		char[] chars = new char[length - offset];

		for (int i = 0; i < (length - offset); i++) {
			chars[i] = ((char) (table[(offset + i)] ^ key));
		}

		return new String(chars);
	}

	public static String decodeHexString(String str) {
		int pos = 0;

		String hexAlphabet = "";

		String key = "";

		// A hex digit's value is its position in hexAlphabet. The key changes on every call: each
		// i is XORed with a random digit from 0 to 9, and the decimal result is appended.
		for (int i = 0; i < 15; i++) {
			hexAlphabet = hexAlphabet + Integer.toHexString(i);

			int digit = (int)(Math.random() * 10.0D);

			key = key + (i ^ digit);
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length() / 2);

		// Each pair of characters becomes one byte, with the first digit shifted left by four, so
		// "3a" gives 3 << 4 | 10 = 58. An odd-length input throws at charAt(i + 1).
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

	/**
	 * The result is the constant XOR the Reflect.hashCodeOf value for the decoded name.
	 */
	public static int computeMask() {
		String str = decodeTable(0, 3, -20345);

		return 0xFFE53DA0 ^ Reflect.hashCodeOf(str);
	}
}
