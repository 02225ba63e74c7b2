/*
 * Turns stored data back into strings in two ways. decodeShorts and decodeChars XOR each short
 * with a key to get one char. decodeText parses pairs of hex digits into bytes and XORs those
 * bytes with a string of digits. computeKey decodes three chars, passes them to
 * Reflect.hashCodeOf, and XORs the result with a fixed constant.
 */
package app.crypto2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoder {

    public static int key = 39;

    private static short[] encoded = {-17648, -17648, -17621};

    /**
     * Here length is a count of chars taken from start, so array must hold at least start + length
     * entries; each short XOR key is narrowed to its low 16 bits to form the char.
     */
    public static String decodeShorts(short[] array, int start, int length, int xorKey) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (array[start + i] ^ xorKey);
        }
        return new String(chars);
    }

    /**
     * Unlike decodeShorts, the second argument is an end index into encoded, so the result has
     * length - start chars; decodeChars(0, 3, k) reads all three entries.
     */
    private static String decodeChars(int start, int length, int xorKey) {
        char[] chars = new char[length - start];
        for (int i = 0; i < length - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ xorKey);
        }
        return new String(chars);
    }

    public static int computeKey() {
        String ref = decodeChars(0, 3, -16945);
        return 0xffe558c5 ^ Reflect.hashCodeOf(ref);
    }

    public static String decodeText(String input) {
        int pos = 0;
        String chars1 = "";
        String chars2 = "";
        // chars1 ends as the 15 hex digits 0 to e, and chars2 joins the decimal form of each i XOR
        // a random digit, so it has at least 15 digits.
        for (int i = 0; i < 15; i++) {
            chars1 = chars1 + Integer.toHexString(i);
            chars2 = chars2 + (i ^ (int) (Math.random() * 10));
        }
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(input.length() / 2);
        for (int i = 0; i < input.length(); i += 2) {
            // Each pair of chars gives one byte, high digit first: "1a" gives (1 << 4) | 10 = 26.
            // Input of odd length makes charAt(i + 1) throw.
            byteStream.write((chars1.indexOf(input.charAt(i)) << 4) | chars1.indexOf(input.charAt(i + 1)));
        }
        byte[] bytes = byteStream.toByteArray();
        int byteLen = bytes.length;
        int charLen = chars2.length();
        for (int i = 0; i < byteLen; i++) {
            bytes[i] = (byte) (bytes[i] ^ chars2.charAt(i % charLen));
        }
        // pos stays at 1 after the first pass
        for (; pos < bytes.length; pos = "".length() + 1) {
        }
        return new String(bytes);
    }

}
