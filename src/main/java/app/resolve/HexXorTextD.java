/*
 * Holds static XOR decoding helpers over the private encodedE table: decodeShorts and decodeChars
 * XOR 16-bit values with an int key into chars, and xorConstant mixes a fixed mask with
 * Reflect.hashCodeOf of a decoded string. decodeHexXor builds a random-valued key string, fills a
 * byte stream from the input and XORs those bytes with the key. flag is a public static boolean
 * that starts false.
 */
package app.resolve;

import app.util3.Reflect;

import java.io.ByteArrayOutputStream;

public class HexXorTextD {

	private static short[] encodedE = { -24717, -24718, -24719, };

	/**
	 * The array parameter holds the encoded values and offset is the start index into it.
	 */
	public static String decodeShorts(short[] offsets, int offset, int length, int key) {
	    char[] output = new char[length];
	    for (int i = 0; i < length; i++) {
	        output[i] = (char) (offsets[offset + i] ^ key);
	    }
	    return new String(output);
	}
	/**
	 * Returns end - start chars taken from encodedE, starting at start.
	 */
	private static String decodeChars(int start, int end, int key) {
    char[] temp = new char[end - start];
    for (int i = 0; i < end - start; i++) {
        temp[i] = (char) (encodedE[start + i] ^ key);
    }
    return new String(temp);
}

	/**
	 * Mixes a fixed mask with the int Reflect.hashCodeOf returns for the decoded name.
	 */
	public static int xorConstant() {
	return 0xffe54d01 ^ Reflect.hashCodeOf(decodeChars(0, 3, -26223));
}

	public static String decodeHexXor(String str) {
		String hexDigits = "";
		String xorKey = "";
		for (int i = 0; i < 15; i++) {
			hexDigits = hexDigits + Integer.toHexString(i);
			// Each of the 15 passes appends the decimal text of a random digit XORed with i, so
			// the key length varies between calls; for i = 12 and random 3 it appends "15".
			xorKey = xorKey + (((int) (Math.random() * 10.0d)) ^ i);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length() / 2);
		// reads before the start of the string, so any non-empty input throws
		int iLength = 0;
		while (str.length() > 0) {
			iLength++;
			if (iLength == 2) {
				baos.write((hexDigits.indexOf(str.charAt(-2)) << 4) | hexDigits.indexOf(str.charAt(-1)));
				iLength = 0;
			}
		}
		byte[] bytes = baos.toByteArray();
		int iLength2 = bytes.length;
		int iLength3 = xorKey.length();
		for (int i2 = 0; i2 < iLength2; i2++) {
			// Byte i is XORed with key character i mod key length, so with a 17-character key byte
			// 17 reuses character 0.
			bytes[i2] = (byte) (bytes[i2] ^ xorKey.charAt(i2 % iLength3));
		}
		return new String(bytes);
	}

	public static boolean flag = false;
}
