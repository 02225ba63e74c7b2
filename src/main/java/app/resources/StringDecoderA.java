/*
 * Turns encoded short arrays into strings by XORing each element with an int key and narrowing the
 * result to char. computeMask XORs a constant with Reflect.hashCodeOf of a string decoded from the
 * private table. decodeHexString parses pairs of hex digits into bytes, XORs them with a key that
 * is random on each call, and builds a String from the result. The seed field is not read by any
 * method shown here.
 */
package app.resources;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoderA {
	public static int seed = 17;

	private static short[] table = { -23369, -23376, -23374 };

	/**
	 * Reads values[offset] to values[offset + length - 1]; a range past the array end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String decodeShorts(short[] values, int offset, int length,
			int key) {
		char[] chars = new char[length];

		for (int i = 0; i < length; i++) {
			chars[i] = (char) (values[i + offset] ^ key);
		}

		return new String(chars);
	}

	/**
	 * The end bound is exclusive, so decodeTable(0, 3, k) gives three chars.
	 */
	private static String decodeTable(int offset, int length, int key) {
		char[] chars = new char[length - offset];

		for (int i = 0; i < (length - offset); i++) {
			chars[i] = (char) (table[(offset + i)] ^ key);

		}

		return new String(chars);
	}

	public static String decodeHexString(String str) {
		int pos = 0;
		String hexAlphabet = "";
		String key = "";

		// Each key piece is i XORed with a random digit from 0 to 9, written in decimal, so the
		// key is 15 to 30 chars of ASCII digits.
		for (int i = 0; i < 15; i++) {
			hexAlphabet = hexAlphabet + Integer.toHexString(i);

			int digit = (int) (Math.random() * 10);

			key = key + (i ^ digit);
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length() / 2);

		// write(int) keeps the low 8 bits, so "4f" stores 4 << 4 | 15 = 79.
		for (int i = 0; i < str.length(); i += 2) {
			baos.write((hexAlphabet.indexOf(str.charAt(i)) << 4 | hexAlphabet
					.indexOf(str.charAt(i + 1))));
		}

		byte[] xor = baos.toByteArray();

		int keyLength = key.length();

		// The key repeats cyclically: with a 20-char key, byte 21 is XORed with key.charAt(1).
		for (int i = 0, l = xor.length; i < l; i++) {
			xor[i] = (byte) (xor[i] ^ key.charAt(i % keyLength));
		}

		// never ends once the output is longer than one byte
		for (; pos < xor.length; pos = "".length() + 1) {
		}

		return new String(xor);
	}

	/**
	 * XORs the constant with Reflect.hashCodeOf of the three decoded table chars.
	 */
	public static int computeMask() {
		String str = decodeTable(0, 3, -23984);
		int result = Reflect.hashCodeOf(str);
		return 0xFFE53AC7 ^ result;
	}
}
