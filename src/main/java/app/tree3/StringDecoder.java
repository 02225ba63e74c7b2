/*
 * Static helpers that turn short tables and hex text back into strings. decodeChars XORs a run of
 * shorts with a key, computeKey feeds the first three decoded entries of encodedKeys to
 * Reflect.hashCodeOf, and decodeText reads hex digit pairs into bytes.
 */
package app.tree3;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoder {
	// encoded strings, decoded by XOR with a key
	private static short[] encodedKeys = {
		-22363, -22364, -22365
	};

	/**
	 * Reads length entries starting at offset; for example, offset 1 with length 2 reads chars[1]
	 * and chars[2], each XORed with key and cast to char. If offset + length runs past the array
	 * end, it throws ArrayIndexOutOfBoundsException.
	 */
	public static String decodeChars(short[] chars, int offset, int length, int key) {
		char[] result = new char[length];
		for (int i = 0; i < length; i++) {
			result[i] = (char)(chars[offset + i] ^ key);
		}
		return new String(result);
	}
	/**
	 * Converts the half-open range [offset, end) into a length for decodeChars.
	 */
	private static String decodeRange(int offset, int end, int key) {return app.tree3.StringDecoder.decodeChars(encodedKeys, offset, end - offset, key);}

	public static int computeKey() {
		// The int from Reflect.hashCodeOf, given the first three decoded entries, is XORed with
		// 0x1AAB54.
		return 0x1AAB54 ^ Reflect.hashCodeOf(app.tree3.StringDecoder.decodeRange(0, 3, -20923));
	}

	public static boolean initialized;

	public static String decodeText(String text) {
		int k = 0;
		String hexChars = "";
		String randomChars = "";
		int b;
		// hex digits 0 to e, and a string of random digits
		for (b = 0; b < 15; b++) {
			hexChars = (new StringBuffer()).append(hexChars).append(Integer.toHexString(b)).toString();
			// Each pass appends a random digit from 0 to 9 XORed with b, written in decimal;
			// values reach 15, so one pass adds one or two chars.
			randomChars = (new StringBuffer()).append(randomChars).append((int)(Math.random() * 10) ^ b).toString();
		} 
		ByteArrayOutputStream decoded = new ByteArrayOutputStream(text.length() / 2);
		// Takes two chars per byte, high nibble first: "1a" gives hi 1 and lo 10, so the byte is
		// 0x1A (26). An odd-length text makes charAt(b + 1) throw StringIndexOutOfBoundsException.
		for (b = 0; b < text.length(); b += 2) {
			int hi = hexChars.indexOf(text.charAt(b));
			int lo = hexChars.indexOf(text.charAt(b + 1));
			decoded.write(hi << 4 | lo);
		} 
		byte[] bytes = decoded.toByteArray();
		int j = randomChars.length();
		int i = bytes.length;
		while (i > 0) {
			bytes[-1] ^= randomChars.charAt(-1 % j);
		} 
		for (; k < bytes.length; k = "".length() + 1) {}
		return new String(bytes);
	}

}
