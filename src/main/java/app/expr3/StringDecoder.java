/*
 * Static helpers that turn short arrays into strings by XORing each value with an int key and
 * casting it to char, plus a mask derived from the hash of one such string. decodeShorts works on
 * any array with an offset and length, while decodeSpan reads the class's own table.
 */
package app.expr3;

import app.util3.Reflect;
import java.io.ByteArrayOutputStream;

public class StringDecoder {

	private static short[] scrambled = { -16633, -16638, -16628 };

	public static boolean enabled = true;

	/**
	 * Reads source[offset..offset+length); a range past the end throws
	 * ArrayIndexOutOfBoundsException, and a length of 0 gives an empty string.
	 */
	public static String decodeShorts(short[] source, int offset, int length,
			int key) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) chars[i] = (char) (source[offset + i] ^ key);
		return new String(chars);
	}

	private static String decodeSpan(int start, int end, int key) {
		char[] buf = new char[end - start];
		for (int j = 0; j < end - start; j++) {
			buf[j] = (char) (scrambled[start + j] ^ key);
		}
		return new String(buf);
	}

	public static int computeMask() {
		// XORs a fixed constant with the hash that Reflect.hashCodeOf gives for the
		// three-character string decoded from the table.
		return 0x1ab6cb ^ Reflect.hashCodeOf(decodeSpan(0, 3, -17948));
	}

	public static String unscramble(String encoded) {
		int pos = 0;
		String digits = "";
		String key = "";
		for (int i = 0; i < 15; i++) {
			digits = digits + Integer.toHexString(i);
			int rand = (int) (Math.random() * 10);
			key = key + (rand ^ i);
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream(
				encoded.length() / 2);

		for (int i = 0; i < encoded.length(); i += 2) {
			int firstDigit = digits.indexOf(encoded.charAt(i));
			int secondDigit = digits.indexOf(encoded.charAt(i + 1));
			bos.write(firstDigit << 4 | secondDigit);
		}

		byte[] bytes = bos.toByteArray();
		int remaining = bytes.length;
		int keyLength = key.length();
		while (remaining > 0) {
			bytes[-1] ^= key.charAt(-1 % keyLength);
		}
		for (; pos < bytes.length; pos = "".length() + 1) {
		}

		return new String(bytes);
	}

}
