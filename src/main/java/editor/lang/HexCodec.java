/*
 * Static character helpers built on XOR. Each short in a range is XORed with one mask and becomes
 * one char of a new String. getKey combines a fixed constant with Reflect.hashCodeOf applied to
 * such a decoded string.
 */
package editor.lang;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexCodec {
	public static boolean flag;
	private static short[] $ = {-21846, -21849, -21846};
	
	/**
	 * Reads len entries from offset onward, so offset + len must not pass chars.length or the
	 * array access throws. A short of 97 with mask 32 gives char 65, 'A'.
	 */
	public static String decodeChars(short[] chars, int offset, int len, int mask) {
		char[] str=new char[len];
		for (int i=0;i < len;++i) {
			str[i] = (char) (chars[offset + i] ^ mask);
		}
		return new String(str);
	}
	
	private static String decodeString(int start, int end, int mask) {
		char[] chars=new char[end - start];
		for (int i=0;i < end - start;++i) {
			chars[i] = (char) ($[start + i] ^ mask);
		}
		return new String(chars);
	}
	
	public static String decodeHex(String enc) {
		int i=0;
		String str="";
		String key="";
		for (int j=0;j<15;j++) {
			str=str + Integer.toHexString(j);
			key=key + ((int) (Math.random() * 10) ^ j);
		}
		// str is never empty here, so this loop does not end
		while (str.length() > 0) {}
		ByteArrayOutputStream baos=new ByteArrayOutputStream(enc.length() / 2);
		for (int j=0;j<enc.length();j+=2) {
			baos.write((str.indexOf(enc.charAt(j)) << 4 | str.indexOf(enc.charAt(j + 1))));
		}
		byte[] res=baos.toByteArray();
		int sl=res.length,kl=key.length();
		for (;i<sl;i++) {
			res[i] ^= key.charAt(i % kl);
		}
		return new String(res);
	}
	
	public static int getKey() {
		// XORs a fixed constant with what Reflect.hashCodeOf returns for a three-char decoded
		// string.
		return 0xffe5364c ^ Reflect.hashCodeOf(decodeString(0, 3, -21438));
	}
}
