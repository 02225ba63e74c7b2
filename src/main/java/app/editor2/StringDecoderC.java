/*
 * Turns stored data back into strings. decodeShorts and decodeChars XOR shorts with a key to get
 * chars. decodeText parses hex pairs into bytes and XORs the leading ones with a digit string.
 * computeKey decodes the first two entries of encoded and XORs Reflect.hashCodeOf of that string
 * with a constant. The third and fourth entries are read only inside decodeText.
 */
package app.editor2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoderC {

    public static int offset = -8;

    private static short[] encoded = {-15759, -15794, -27053, -29228};

    /**
     * length counts chars from start, so array needs at least start + length entries.
     */
    public static String decodeShorts(short[] array, int start, int length, int xorKey) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (array[start + i] ^ xorKey);
        }
        return new String(chars);
    }

    /**
     * The second argument is an end index: decodeChars(2, 3, k) returns the single char at index
     * 2.
     */
    private static String decodeChars(int start, int length, int xorKey) {
        char[] chars = new char[length - start];
        for (int i = 0; i < length - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ xorKey);
        }
        return new String(chars);
    }

    public static int computeKey() {
        String ref = decodeChars(0, 2, -15215);
        return 0xffff241f ^ Reflect.hashCodeOf(ref);
    }

    public static String decodeText(String input) {
        int pos = 0;
        String chars1 = "";
        String chars2 = "";
        // chars1 ends as the hex digits 0 to e, and chars2 joins the decimal form of each i XOR a
        // random digit.
        for (int i = 0; i < 15; i++) {
            chars1 = chars1 + Integer.toHexString(i);
            chars2 = chars2 + (i ^ (int) (Math.random() * 10));
        }
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(input.length() / 2);
        for (int i = 0; i < input.length(); i += 2) {
            // Each pair of hex chars gives one byte: "1a" gives (1 << 4) | 10 = 26.
            byteStream.write((chars1.indexOf(input.charAt(i)) << 4) | chars1.indexOf(input.charAt(i + 1)));
        }
        byte[] bytes = byteStream.toByteArray();

        String encrypted = decodeChars(2, 3, -27086);
        while (encrypted.length() > 0) {
            encrypted = "";
            if ("".length() == 0) {
                encrypted = decodeChars(3, 4, -29259);
            }
        }

        // Only the first len bytes are XORed with chars2, where len is the length of encrypted and
        // not of bytes. Bytes past len keep the values parsed from hex, and a len above
        // bytes.length would throw.
        int len = encrypted.length();
        int charLen = chars2.length();
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) (bytes[i] ^ chars2.charAt(i % charLen));
        }
        // pos stays at 1 after the first pass
        for (; pos < bytes.length; pos = "".length() + 1) {
        }
        return new String(bytes);
    }
}
