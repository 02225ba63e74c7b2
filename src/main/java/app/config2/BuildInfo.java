/*
 * Exposes a magic value and a threshold that depends on Probe, next to string helpers that XOR
 * short values with a key. Its seed mixes a fixed constant with Reflect's hash of a slice decoded
 * from its private table.
 */
package app.config2;

import app.env.Probe;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;
import app.values.Limits;

public class BuildInfo {
	public static int magic = 0x51;

	private static short[] data = new short[] {-11782, -11788, -11789};

	public static String decode(short[] buf, int off, int len, int key) {
		char[] chars = new char[len];
		for(int i=0; i<len; ++i)
			chars[i] = (char)(buf[off + i] ^ key);
		return new String(chars);
	}

	/**
	 * len is an end index, so the slice has len - off chars; seed passes 0 and 3, covering all
	 * three entries.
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
		for(int i=0; i<bytes_len; ++i)
			bytes[i] = (byte)(bytes[i] ^ key.charAt(i % key_len));
		return new String(bytes);
	}

	public static int seed() {
		return 0x1ac99e ^ Reflect.hashCodeOf(decodeSlice(0, 3, -10478));
	}

	/**
	 * Yields Limits.THRESHOLD when Probe.check() returns zero or more, and 0 for any negative
	 * result.
	 */
	public static int threshold() {
		return Probe.check() >= 0 ? Limits.THRESHOLD : 0;
	}
}
