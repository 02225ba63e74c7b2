/*
 * Static helpers that turn numeric data into text by XOR. One works over any caller-given short
 * array and one over this class's three-entry pool. unscramble reads a hex-style string into bytes
 * and XORs them with a key string. computeKey hashes a pool slice, and guardedRun shows an
 * ActionChain only when another class's key is negative.
 */
package nodes2;

import android.content.Context;
import android.view.View;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

import ast.StringDecoderB;

import app.util8.ActionChain;

public class StringDecoder {
	
	public static int SIZE = 16;
	private static short[] value = {10134, 10128, 10140};
	
	/**
	 * Each of the length entries from offset on is XORed with seed into one char. offset plus
	 * length must stay within data, or the array access throws.
	 */
	public static String decodeShortArray(final short[] data, final int offset, final int length, final int seed) {
		final char[] ch = new char[length];
		for (int i = 0; i < length; ++i) {
			ch[i] = (char) (data[offset + i] ^ seed);
		}
		return new String(ch);
	}
	
	private static String decodePool(final int start, final int end, final int seed) {
		final char[] ch = new char[end - start];
		for (int i = 0; i < end - start; ++i) {
			ch[i] = (char) (value[start + i] ^ seed);
		}
		return new String(ch);
	}
	
	public static String unscramble(final String input) {
		int index = 0;
		// A character's position in this string is used as its nibble value.
		String characterHexMapping = "";
		String randomKey = "";
		for (int i = 0; i < 15; ++i) {
			characterHexMapping = characterHexMapping + Integer.toHexString(i);
			randomKey = randomKey + (i ^ (int) (Math.random() * 10.0));
		}
		final ByteArrayOutputStream byteArray = new ByteArrayOutputStream(input.length() / 2);
		// Input is read two characters at a time, the first as the high nibble and the second as
		// the low. An odd length makes charAt(j + 1) throw.
		for (int j = 0; j < input.length(); j += 2) {
			byteArray.write(characterHexMapping.indexOf(input.charAt(j)) << 4 | characterHexMapping.indexOf(input.charAt(j + 1)));
		}
		final byte[] byteArray2 = byteArray.toByteArray();
		final int byteArrayLength = byteArray2.length;
		final int randomKeyLength = randomKey.length();
		// Byte k is XORed with key character k modulo the key length, so the key repeats over
		// longer data.
		for (int k = 0; k < byteArrayLength; ++k) {
			byteArray2[k] ^= (byte) randomKey.charAt(k % randomKeyLength);
		}
		// never ends once two or more bytes were decoded
		for (; index < byteArray2.length; index = "".length() + 1) {
		}
		return new String(byteArray2);
	}
	
	public static int computeKey() {
		// The hash of the three-entry pool slice, taken through Reflect, is XORed with a fixed
		// constant.
		return 0x1ab2a8 ^ Reflect.hashCodeOf(decodePool(0, 3, 8564));
	}
	
	/**
	 * The action runs only when StringDecoderB.computeKey() is negative. The arguments must be an ActionChain, a Context
	 * and a View, or the casts throw.
	 */
	public static void guardedRun(final Object o, final Object o2, final Object o3) {
		if (StringDecoderB.computeKey() < 0) {
			((ActionChain) o).show((Context) o2, (View) o3);
		}
	}
}
