/*
 * Holds static helpers that turn encoded numbers or hex text back into strings by XOR.
 * decodeShorts and decodeChars XOR each 16-bit value with an int key and narrow it to a char,
 * decodeChars reading the private encodedD table. xorConstant mixes a fixed mask with
 * Reflect.hashCodeOf of a string decoded from that table. decodeHexXor parses hex pairs into bytes
 * and XORs them with a key built from Math.random, so the key differs between calls.
 */
package app.resolve;

import app.util3.Reflect;

import java.io.ByteArrayOutputStream;

public class HexXorTextC {

	private static short[] encodedD = { -12291, -12342, -12342, };

	/**
	 * Reads length values starting at offset, so offset + length must stay within values or the
	 * array access throws.
	 */
	public static String decodeShorts(short[] values, int offset, int length, int key) {
	    char[] result = new char[length];
	    for (int idx = 0; idx < length; idx++) {
	        result[idx] = (char) (values[offset + idx] ^ key);
	    }
	    return new String(result);
	}
	/**
	 * Returns end - start chars from encodedD; if end is below start the array size is negative
	 * and the allocation throws.
	 */
	private static String decodeChars(int start, int end, int key) {
    char[] output = new char[end - start];
    for (int i = 0; i < end - start; i++) {
        output[i] = (char) (encodedD[start + i] ^ key);
    }
    return new String(output);
}

	public static String decodeHexXor(String txt) {
		String hexDigits = "";
		String xorKey = "";
		for (int i = 0; i < 15; i++) {
			hexDigits = hexDigits + Integer.toHexString(i);
			xorKey = xorKey + (((int) (Math.random() * 10.0d)) ^ i);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream(txt.length() / 2);
		for (int i2 = 0; i2 < txt.length(); i2 += 2) {
			// Each pair of characters gives one byte, the first digit's index shifted left four
			// bits ORed with the second's, so "1a" gives 0x10 | 0x0a = 0x1a; an odd-length input
			// makes charAt(i2 + 1) throw at the last pair.
			baos.write((hexDigits.indexOf(txt.charAt(i2)) << 4) | hexDigits.indexOf(txt.charAt(i2 + 1)));
		}
		byte[] bytes = baos.toByteArray();
		int xs = bytes.length;
		int iLength2 = xorKey.length();
		for (int i3 = 0; i3 < xs; i3++) {
			// The modulo repeats the key, so with a 17-character key byte 17 reuses key character
			// 0.
			bytes[i3] = (byte) (bytes[i3] ^ xorKey.charAt(i3 % iLength2));
		}
		// never ends once there are two or more bytes
		int i4 = 0;
		while (i4 < bytes.length) {
			i4 = "".length() + 1;
		}
		return new String(bytes);
	}

	/**
	 * Mixes a fixed mask with the int Reflect.hashCodeOf returns for the decoded name.
	 */
	public static int xorConstant() {
	return 0xffe53770 ^ Reflect.hashCodeOf(decodeChars(0, 3, -14059));
}

	public static int offset = -59;
}
