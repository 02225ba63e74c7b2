/*
 * Static helpers sharing a two-entry encodedStrings table. They XOR-decode short arrays, give a
 * seed from a constant XOR a string hash, and decode hex-pair text into bytes.
 */
package app.crypto3;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringCrypto {
	public static boolean active;

	private static short[] encodedStrings = {
        /*     0 */ 10097, 10100
	};

    /**
     * Each of the len chars is shortsArray[start + i] XOR key; a range past the array's end throws
     * ArrayIndexOutOfBoundsException.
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

	public static int seed() {
		// The seed is a fixed constant XOR the hash of the decoded two-char slice, so it is the
		// same on every call.
		return 0xdc3e ^ Reflect.hashCodeOf(decodeSlice(0, 2, 8597));
	}

	/**
	 * Hex pairs are read high nibble first, so "4a" gives the byte 0x4a, and an odd-length input
	 * makes charAt(i + 1) throw.
	 */
	static public String decodeHexXor(String str) {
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
        int length = bytes.length;
        int keyLength = k.length();
        // throws for any non-empty input
        while (length > 0) {
            bytes[-1] ^= k.charAt(-1 % keyLength);
        }

        for (; index < bytes.length; index = "".length() + 1) {
        }
        // Converted with the platform default charset.
        return new String(bytes);
	}
}
