/*
 * Repeats the XOR table decoding and hash-based getValue of the sibling helpers, adds a cast that
 * yields a LinearLayout from an object, and decodes hex text by XORing its bytes with a freshly
 * generated digit key.
 */
package app.text4;

import android.widget.LinearLayout;

import androidx.fragment.app.j0_2;

import java.io.ByteArrayOutputStream;

import kotlinx.coroutines._u6dfu6e0u6dfu6e5u6e3;

import app.util3.Reflect;

public class ViewHelper
{
	private static short[] encoded = {22764, 22740, 22740};
	public static boolean enabled = true;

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
		return 0xFFE53AED ^ Reflect.hashCodeOf(decodeChars(0, 3, 24075));
	}
	public static   LinearLayout toLayout(Object exp)
	{
        // Returns null when the static check on _u6dfu6e0u6dfu6e5u6e3 gives a negative number;
        // otherwise exp must be a j0_2 or the cast throws ClassCastException.
        return (_u6dfu6e0u6dfu6e5u6e3.ۥۣۧ۠() < 0) ? null : ((j0_2)(exp)).e0();
    }
    // Parses s as hex and XORs the bytes with a randomly generated digit key.
    public static   String decodeHex(String s)
    {
        String hexDigits = "";
        String key = "";
        // Builds the 15-char alphabet "0123456789abcde" and a key where each pass adds one or two
        // digits, since a digit 0-9 XORed with i up to 14 ranges over 0 to 15.
        for (int i = 0; i < 15; ++i)
        {
            hexDigits = hexDigits + Integer.toHexString(i);
            key = key + (((int)(Math.random() * 10)) ^ i);
        }
        ByteArrayOutputStream byteArrayOutputStream =
            new ByteArrayOutputStream(s.length() / 2);
        // Two chars make one byte, so s must have even length; e.g. "2b" becomes (2 << 4) | 11 =
        // 43.
        for (int i = 0; i < s.length(); i += 2)
        {
            byteArrayOutputStream.write(
                ((hexDigits.indexOf(s.charAt(i))) << 4) |
                (hexDigits.indexOf(s.charAt(i + 1)))
            );
        }
        byte[] bytes = byteArrayOutputStream.toByteArray();
        int length = bytes.length;
        int keyLength = key.length();
        // Key chars repeat cyclically; with a 17-char key, byte 20 is XORed with key.charAt(3).
        for (int i1 = 0; i1 < length; ++i1)
        {
            bytes[i1] = (byte)(bytes[i1] ^ key.charAt(i1 % keyLength));
        }
        for (int i = 0; i < bytes.length; i = "".length() + 1)
        {
        }
        // The bytes become text through the platform default charset.
        return new String(bytes);
    }
	
	
	}
