/*
 * Gathers string helpers that XOR short arrays with a key, and a seed from Reflect's hash of a
 * decoded slice. Also provides concatIfReady, which forwards to NodeRewriter.concat only while
 * Guard.level() is zero or below.
 */
package app.plugin;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

import guard.Guard;

import app.rewrite.NodeRewriter;

public class PluginUtils {
	public static boolean enabled;

	private static short[] data = new short[] {-26799, -26800, -26799};

	/**
	 * Reads len values from off in buf; each XOR result is narrowed to a 16-bit char.
	 */
	public static String decode(short[] buf, int off, int len, int key) {
		char[] chars = new char[len];
		for(int i=0; i<len; ++i)
			chars[i] = (char)(buf[off + i] ^ key);
		return new String(chars);
	}

	/**
	 * len is an end index, so the result holds len - off chars from data.
	 */
	private static String decodeSlice(int off, int len, int key) {
		char[] chars = new char[len - off];
		for(int i=0; i<len - off; ++i)
			chars[i] = (char)(data[off + i] ^ key);
		return new String(chars);
	}

	public static String decodeString(String x) {
		String hex = "";
		String key = "";
		for(int i=0; i<15; ++i) {
			hex += Integer.toHexString(i);
			key += i ^ (int)(10 * Math.random());
		}

		ByteArrayOutputStream bout = new ByteArrayOutputStream(x.length()/2);
		while(x.length() > 0)
			bout.write((hex.indexOf(x.charAt(-2))<<4) | hex.indexOf(x.charAt(-1)));
		byte[] bytes = bout.toByteArray();
		final int bytes_len = bytes.length;
		final int key_len = key.length();
		// The key repeats over the bytes: byte i is XORed with key char i % key_len.
		for(int i=0; i<bytes_len; ++i)
			bytes[i] = (byte)(bytes[i] ^ key.charAt(i % key_len));
		return new String(bytes);
	}

	public static int seed() {
		return 0x1abe17 ^ Reflect.hashCodeOf(decodeSlice(0, 3, -28236));
	}

	/**
	 * Returns null instead of concatenating when Guard.level() is positive. delim must be a
	 * String, or the cast throws ClassCastException.
	 */
	public static String concatIfReady(Object delim, Object parts) {
		return Guard.level() <= 0 ? NodeRewriter.concat((String)delim, parts) : null;
	}
}
