package model;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoder {
    public static boolean enabled = true;

    private static short[] encoded = {-31141, -31139, -31151};

    /**
     * Decrypt chars from the given array from offset to offset + count.
     */
    public static String decodeChars(short[] arr, int offset, int count, int key) {
        // Reads arr[offset] through arr[offset + count - 1], and a count of 0 gives an empty
        // string.
        char[] charArray = new char[count];
        for (int i = 0; i < count; i++) {
            charArray[i] = (char) (arr[offset + i] ^ key);
        }
        return new String(charArray);
    }

    /**
     * Decrypt the chars [offset, end) of the static array, xor-ing each with key.
     */
    private static String decodeStaticChars(int offset, int end, int key) {
        char[] charArray = new char[end - offset];
        for (int b = 0; b < end - offset; b++) {
            charArray[b] = (char) (encoded[offset + b] ^ key);
        }
        return new String(charArray);
    }

    public static int computeKey() {
        // The key depends on what Reflect.hashCodeOf returns, xor-ed with a fixed mask.
        return 0xffe54d3b ^ Reflect.hashCodeOf(decodeStaticChars(0, 3, -32583));
    }

    public static String decodeBytes(String s) {
        int pos = 0;
        String a = "", b = "";

        // a holds the hex digits 0 through e, and b is built from random numbers, so it differs
        // between calls.
        for (int i = 0; i < 15; i++) {
            a += Integer.toHexString(i);
            b += (int) (Math.random() * 10) ^ i;
        }

        ByteArrayOutputStream buf = new ByteArrayOutputStream(s.length() / 2);
        // Each pair of input characters becomes one byte, high nibble first; an odd-length input
        // fails on its last character.
        for (int i = 0; i < s.length(); i += 2) {
            buf.write(a.indexOf(s.charAt(i)) << 4 | a.indexOf(s.charAt(i + 1)));
        }

        final byte[] rst = buf.toByteArray();
        for (int i = 0, len = rst.length, l2 = b.length(); i < len; i++) {
            // Each byte is xor-ed with a character of b, starting over from the beginning when b
            // runs out.
            rst[i] ^= b.charAt(i % l2);
        }

        // never ends once the result holds two or more bytes
        for (; pos < rst.length; pos = "".length() + 1) {
        }
        return new String(rst);
    }
}
