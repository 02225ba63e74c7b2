/*
 * Turns stored data back into strings in two ways. decodeShorts and decodeChars XOR each short
 * with a key to get one char. decodeText parses pairs of hex digits into bytes and XORs those
 * bytes with a string of digits. computeKey decodes three chars, passes them to
 * Reflect.hashCodeOf, and XORs the result with a fixed constant.
 */
package app.editor2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoderB {

    public static boolean enabled = true;

    private static short[] encoded = {-25268, -25265, -25272};

    /**
     * Here length is a count of chars taken from start, so array must hold start + length entries;
     * each short XOR key is narrowed to a 16-bit char.
     */
    public static String decodeShorts(short[] array, int start, int length, int xorKey) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (array[start + i] ^ xorKey);
        }
        return new String(chars);
    }

    /**
     * The second argument is an end index into encoded, so the result has length - start chars;
     * decodeChars(0, 3, k) reads all three entries.
     */
    private static String decodeChars(int start, int length, int xorKey) {
        char[] chars = new char[length - start];
        for (int i = 0; i < length - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ xorKey);
        }
        return new String(chars);
    }

    public static int computeKey() {
        String ref = decodeChars(0, 3, -25685);
        return 0x1ac583 ^ Reflect.hashCodeOf(ref);
    }

    public static String decodeText(String input) {
        String chars1 = "";
        String chars2 = "";
        // chars1 ends as the 15 hex digits 0 to e, and chars2 has at least 15 digits, since each i
        // XOR a random digit adds one or two.
        for (int i = 0; i < 15; i++) {
            chars1 = chars1 + Integer.toHexString(i);
            chars2 = chars2 + (i ^ (int) (Math.random() * 10));
        }
        // chars1 is never empty here, so this loop does not end
        while (chars1.length() > 0) {
        }
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(input.length() / 2);
        for (int i = 0; i < input.length(); i += 2) {
            // A pair such as "1a" gives (1 << 4) | 10 = 26. A char not in chars1, such as "f",
            // gives -1 from indexOf.
            byteStream.write((chars1.indexOf(input.charAt(i)) << 4) | chars1.indexOf(input.charAt(i + 1)));
        }
        byte[] bytes = byteStream.toByteArray();
        int byteLen = bytes.length;
        int charLen = chars2.length();
        // Byte i is XORed with the char code of digit i mod charLen, so the digit string repeats
        // once the bytes outnumber it.
        for (int i = 0; i < byteLen; i++) {
            bytes[i] = (byte) (bytes[i] ^ chars2.charAt(i % charLen));
        }
        return new String(bytes);
    }
}
