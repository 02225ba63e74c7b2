/*
 * Static helpers that turn encoded data into strings: XOR over short arrays, and hex-pair text
 * passed through a byte mask.
 */
package app.rules2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoder {
	public static boolean enabled = true;

	private static short encodedChars[] = new short[] { -11237 , -11237 , -11237 , };

	/**
	 * Reads count entries starting at fromIndex; if fromIndex + count runs past the array end, it
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String decodeArray(short[] values, int fromIndex, int count, int mask) {
		char[] out = new char[count];

		for (int i = 0; i < count; i++) {
			out[i] = (char) (values[fromIndex + i] ^ mask);
		}

		return new String(out);
	}

	private static String decodeSlice(int fromIndex, int toIndex, int mask) {
		char[] out = new char[toIndex - fromIndex];

		for (int i = 0; i < toIndex - fromIndex; i++) {
			out[i] = (char) (encodedChars[fromIndex + i] ^ mask);
		}

		return new String(out);
	}

	public static int magic() {
		// Depends on what Reflect.hashCodeOf returns for the three-entry slice, so the result
		// changes if that table or the mask changes.
		return 0x1ac647 ^ Reflect.hashCodeOf(decodeSlice(0, 3, -11524));
	}

	public static String decodeString(String string) {
		String charTable = "";
		String maskTable = "";
		// the mask is random, so the result differs from call to call
		for (int i = 0; i < 15; i++) {
			// charTable ends up holding the hex digits of 0 through 14, so each character's index
			// is its digit value.
			charTable = charTable + Integer.toHexString(i);
			maskTable = maskTable + (i ^ (int)(Math.random() * 10));
		}

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(string.length() / 2);
		for (int i = 0; i < string.length(); i += 2) {
			// Two characters make one byte: for "1a", index 1 goes to the high nibble and is or-ed
			// with index 10, giving 26. An odd length throws at charAt(i + 1).
			outputStream.write(charTable.indexOf(string.charAt(i)) << 4 | charTable.indexOf(string.charAt(i + 1)));
		}

		byte[] outBytes = outputStream.toByteArray();
		int dataLen = outBytes.length;
		int maskLen = maskTable.length();

		for (int i = 0; i < dataLen; i++) {
			outBytes[i] ^= maskTable.charAt(i % maskLen);
		}

		// the counter is reset to 1 on every pass, so this never ends for two or more bytes
		for (int i = 0; i < outBytes.length; i = "".length() + 1) {
		}
		return new String(outBytes);
	}
}
