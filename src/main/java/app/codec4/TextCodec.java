/*
 * Rebuilds strings from arrays of short values by XORing each element with an integer key and
 * narrowing it to a char. seed combines a fixed constant by XOR with Reflect's hash of a slice
 * decoded from the private table.
 */
package app.codec4;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class TextCodec {
	public static boolean enabled;
	private static short[] data = new short[] {
			 2512,  2519
	};

	/**
	 * Reads exactly len elements starting at off, so off + len must not exceed buf.length; each
	 * char keeps the low 16 bits of the XOR.
	 */
	public static String decode(short[] buf, int off, int len, int key) {
		char[] chars = new char[len];
		for (int i = 0; i < len; ++i)
			chars[i] = (char)(buf[off + i] ^ key);
		return new String(chars);
	}

	/**
	 * Unlike decode, len here is an end index: the result holds len - off chars from data, so
	 * seed's call takes both entries.
	 */
	private static String decodeSlice(int off, int len, int key) {
		char[] chars = new char[len - off];
		for (int i = 0; i < len - off; ++i)
			chars[i] = (char) (data[off + i] ^ key);
		return new String(chars);
	}

	public static String decodeString(String val) {
		String enc = "";
		String key = "";
		for (int i = 0; i < 0xF; ++i) {
			enc += Integer.toHexString(i);
			key += i ^ (int) (10 * Math.random());
		}
		while (enc.length() > 0) {
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream(val.length() / 2);
		for (int i = 0; i < val.length(); i += 2) {
			bout.write((enc.indexOf(val.charAt(i)) << 4) | enc.indexOf(val.charAt(i + 1)));
		}
		byte[] bytes = bout.toByteArray();
		final int bytes_len = bytes.length;
		final int key_len = key.length();
		for (int i = 0; i < bytes_len; ++i) {
			bytes[i] = (byte) (bytes[i] ^ key.charAt(i % key_len));
		}
		return new String(bytes);
	}
	
	public static int seed() {
		return 0xdc25 ^ Reflect.hashCodeOf(decodeSlice(0, 2, 3888));
	}
}
