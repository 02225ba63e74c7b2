/*
 * XOR helpers that rebuild strings from short tables, a routine that turns hex text into bytes
 * under a mask of random digits, and a seed built from a fixed constant and a hash of a decoded
 * string.
 */
package app.jar3;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexStringDecoder {
    public static boolean enabled = true;

    /**
     * Reads encodedLen entries from start, XORing each with mask before narrowing to char; start +
     * encodedLen must stay within the table.
     */
    public static String decodeShortArray(short[] table, int start, int encodedLen, int mask) {
        char[] result = new char[encodedLen];
        for (int i = 0; i < encodedLen; i++) {
            result[i] = (char) (table[start + i] ^ mask);
        }
        return new String(result);
    }

    private static short[] encodedTable = {
            9944, 9948, 9947
    };

    /**
     * Uses the half-open range [start, end), so decodeTable(0, 3, k) yields three chars.
     */
    private static String decodeTable(int start, int end, int key) {
        char[] arr = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            arr[i] = (char) (encodedTable[start + i] ^ key);
        }
        return new String(arr);
    }

    public static String decodeHex(String hexString) {
        int index = 0;
        String hexChars = "";
        String maskChars = "";
        // Fifteen passes give the lowercase digits 0 through e; the mask gets one or two digits
        // per pass and differs on each call because of Math.random.
        for (int i = 0; i < 15; i++) {
            hexChars += Integer.toHexString(i);
            maskChars += ((int) (Math.random() * 10) ^ i);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(hexString.length() / 2);
        // Each pair of chars becomes one byte, with the first char's index in the high nibble; an
        // odd-length input throws at charAt(i + 1).
        for (int i = 0; i < hexString.length(); i += 2) {
            baos.write((hexChars.indexOf(hexString.charAt(i)) << 4) | hexChars.indexOf(hexString.charAt(i + 1)));
        }
        byte[] bytes = baos.toByteArray();
        int len = bytes.length;
        int maskLen = maskChars.length();
        while (len > 0) {
            bytes[-1] ^= maskChars.charAt(-1 % maskLen);
        }
        for (; index < bytes.length; index = "".length() + 1) {
        }
        return new String(bytes);
    }

    /**
     * The constant is XORed with whatever Reflect.hashCodeOf returns for the three decoded chars.
     */
    public static int computeSeed() {
        return 0x1abdd7 ^ Reflect.hashCodeOf(decodeTable(0, 3, 8253));
    }
}
