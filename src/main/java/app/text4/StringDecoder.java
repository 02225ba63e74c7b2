/*
 * Decodes strings by XOR, from a caller's short array or from its own three-entry table, derives a
 * value by hashing a decoded string, and parses hex text into bytes.
 */
package app.text4;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoder
{
	private static short[] encoded = {9077, 9026, 9083};
	public static int version = 13;

	/**
	 * Callers must keep offset + count within data, or indexing throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String decodeChars(short[] data, int offset, int count, int key)
	{
		char[] chars = new char[count];
		int i;
		for (i = 0; i < count ; ++i)
		{
			chars[i] = (char)(data[offset + i] ^ key);
		}
		return new String(chars);
	}
	private static   String decodeChars(int start, int end, int key)
	{
		char[] chars = new char[end - start];
		int i;
		for (i = 0; i < end - start; ++i)
		{
			chars[i] = (char)(encoded[start + i] ^ key);
		}
		return new String(chars);
	}
	public static   int getValue()
	{
		// The result is a fixed constant XORed with whatever Reflect.hashCodeOf returns for the
		// decoded three-char string.
		return 0x1AC89C ^ Reflect.hashCodeOf(decodeChars(0, 3, 9629));
	}
	// Parses s as hex and XORs the bytes with a randomly generated digit key.
	public static String decodeHex(String s)
	{
		String hexDigits = "";
		String key = "";
		int i = 0;
		do
		{
			// The first 15 passes build the alphabet "0123456789abcde" from
			// Integer.toHexString(0..14) and a key whose parts are a random digit 0-9 XORed with
			// i.
			if(i >= 15)
			{
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(s.length() / 2);
				i = 0;
				do
				{
					if(i >= s.length())
					{
						byte[] bytes = byteArrayOutputStream.toByteArray();
						int length = bytes.length;
						int keyLength = key.length();
						while (length > 0)
						{
							bytes[-1] ^= key.charAt(-1 % keyLength);
						}
						for (int j = 0; j < bytes.length; j = "".length() + 1)
						{
						}
						return new String(bytes);
					}
					// Each pair of chars becomes one byte, so s needs even length; e.g. "1a" gives
					// (1 << 4) | 10 = 26.
					byteArrayOutputStream.write((int)(hexDigits.indexOf(s.charAt(i)) << 4) | hexDigits.indexOf(s.charAt(i + 1)));
					i += 2;
				}while(true);
			}
			hexDigits += Integer.toHexString(i);
			key += (int)(Math.random() * 10) ^ i;
			++i;
		}while(true) ;
	}
	
	
}
