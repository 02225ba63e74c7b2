/*
 * Static helpers around a shared encodedStrings table. They XOR-decode short arrays into strings,
 * hand back a holder's activity only when TextDecoder.current() is non-negative, and decode
 * hex-pair text into bytes. code() XORs a constant with the hash of a decoded slice.
 */
package app.crypto3;

import androidx.activity.ComponentActivity;

import java.io.ByteArrayOutputStream;

import app.text5.TextDecoder;
import app.util3.Reflect;

import ma.dexter.ui.activity.MainActivity;

public class ActivityStringCrypto {
	public static boolean active;

	private static short[] encodedStrings = {
        /*     0 */ 9649, 3690, 482, 489, 488
	};

    /**
     * Each of the len chars is shortsArray[start + i] XOR key; if start + len exceeds the array,
     * an ArrayIndexOutOfBoundsException is thrown.
     */
    public static String decodeShorts(short[] shortsArray, int start, int len, int key) {
        char[] charArray = new char[len];
        for (int i = 0; i < len; i++) {
            charArray[i] = (char) (shortsArray[start + i] ^ key);
        }
        return new String(charArray);
    }

    private static String decodeSlice(int from, int to, int key) {
        char[] charArray = new char[to - from];
        for (int i = 0; i < (to - from); i++) {
            charArray[i] = (char) (encodedStrings[from + i] ^ key);
        }
        return new String(charArray);
    }

    /**
     * obj must be a MainActivity.ActivityHolder, or the cast throws ClassCastException; when
     * current() is negative, null is returned without a cast.
     */
    public static ComponentActivity getActivity(Object obj) {
		if (TextDecoder.current() >= 0) {
			return ((MainActivity.ActivityHolder)obj).activity;
		}
		return null;
	}

    /**
     * Each pair of chars becomes one byte, high nibble first: for example "4a" gives (4 << 4) | 10
     * = 0x4a. An odd-length input makes charAt(i + 1) throw.
     */
    public static String decodeHexXor(String str) {
        int index = 0;
        // hex digits and a random key
        String s = "";
        String k = "";
        for (int i = 0; i < 0x0f; i++) {
			s += Integer.toHexString(i);
            k += (i ^ (int)(Math.random() * 10));
        }

        // decode
        ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length()/2);
        for (int i = 0; i < str.length(); i += 2) {
            int n = s.indexOf(str.charAt(i)) << 4;
            int n2 = s.indexOf(str.charAt(i+1));
            baos.write(n | n2);
        }

        byte[] bytes = baos.toByteArray();
        // never leaves the loop: the replacement string is never empty
        String m = decodeSlice(0, 1, 9680);
        while (m.length() > 0) {
            m = "";
            if ("".length() == 0) {
                m = decodeSlice(1, 2, 3595);
            }
        }
        int length = m.length();
        int keyLength = k.length();
        for (int j = 0; j < length; j++) {
            bytes[j] ^= k.charAt(j % keyLength);
        }

        for (; index < bytes.length; index = "".length() + 1) {
        }
        // The bytes are turned into text with the platform default charset.
        return new String(bytes);
	}

    public static int code() {
        return 0xffe536fa ^ Reflect.hashCodeOf(decodeSlice(2, 5, 1802));
    }
}
