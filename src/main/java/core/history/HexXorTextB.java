/*
 * Decodes XOR-masked text: decodeShorts and decodeChars XOR 16-bit values with an int key into
 * chars, decodeChars reading the private encodedB table, and xorConstant mixes a fixed mask with
 * Reflect.hashCodeOf of a string decoded from it. decodeHexXor turns hex pairs into bytes and XORs
 * them with a key generated from Math.random. limit is a public static int starting at 10.
 */
package core.history;

import app.util3.Reflect;

import java.io.ByteArrayOutputStream;

public class HexXorTextB {
    public static int limit = 10;
	private static short[] encodedB = { -13119, -13114, -13063 };

	/**
	 * Reads length values from the array starting at offset, so offset + length must stay within
	 * it.
	 */
	public static String decodeShorts(short[] offsets, int offset, int length, int key) {
	    char[] decoded = new char[length];
	    for (int i = 0; i < length; i++) {
	        decoded[i] = (char)(offsets[offset + i] ^ key);
	    }
	    return new String(decoded);
	}
	/**
	 * Returns end - start chars from encodedB; end below start makes the allocation throw.
	 */
	private static String decodeChars(int start, int end, int key) {
    char[] result = new char[end - start];
    for (int i = 0; i < end - start; i++) {
        result[i] = (char) (encodedB[start + i] ^ key);
    }
    return new String(result);
}

	/**
	 * Mixes a fixed mask with the int Reflect.hashCodeOf returns for the decoded name.
	 */
	public static int xorConstant() {
	return 0x1ac501 ^ Reflect.hashCodeOf(decodeChars(0, 3, -13786));
}

	public static String decodeHexXor(String hexString) {
		String hexDigits = "";
		String xorKey = "";
		for (int i = 0; i < 15; i++) {
			hexDigits = hexDigits + Integer.toHexString(i);
			xorKey = xorKey + (((int)(Math.random() * 10.0d)) ^ i);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream(hexString.length() / 2);
		// Steps two characters per byte; an odd-length input makes charAt(i2 + 1) throw, and
		// characters missing from hexDigits give index -1.
		for (int i2 = 0; i2 < hexString.length(); i2 += 2) {
			baos.write((hexDigits.indexOf(hexString.charAt(i2)) << 4) | hexDigits.indexOf(hexString.charAt(i2 + 1)));
		}
		byte[] bytes = baos.toByteArray();
		int iLength = bytes.length;
		int iLength2 = xorKey.length();
		for (int i3 = 0; i3 < iLength; i3++) {
			// The key repeats by modulo, so with a 20-character key byte 25 uses key character 5.
			bytes[i3] = (byte) (bytes[i3] ^ xorKey.charAt(i3 % iLength2));
		}
		// never ends once there are two or more bytes
		int i4 = 0;
		while (i4 < bytes.length) {
			i4 = "".length() + 1;
		}
		return new String(bytes);
	}
}
