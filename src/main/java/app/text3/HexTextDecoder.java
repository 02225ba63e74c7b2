/*
 * XOR helpers that rebuild strings from short tables, a seed from a hash of a decoded string, and
 * a hex decoder masked with random digits.
 */
package app.text3;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexTextDecoder {
    public static int marker = 74;

    /**
     * Reads length entries from start, XORing each with key before narrowing to char.
     */
    public static String decodeShortArray(short[] arr, int start, int length, int key) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (arr[start + i] ^ key);
        }
        return new String(result);
    }

    private static short[] encodedTable = {
            -17930, -17935, -17930
    };

    /**
     * Uses the half-open range [start, end) of the private table.
     */
    private static String decodeTable(int start, int end, int key) {
        char[] arr = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            arr[i] = (char) (encodedTable[start + i] ^ key);
        }
        return new String(arr);
    }

    /**
     * XORs whatever Reflect.hashCodeOf returns for the three decoded chars with a fixed constant.
     */
    public static int computeSeed() {
        return Reflect.hashCodeOf(decodeTable(0, 3, -16623)) ^ 0x1ac519;
    }

    public static String decodeHex(String input) {
        String hexDigits = "", key = "";
        for (int i = 0; i < 15; i++) {
            hexDigits += Integer.toHexString(i);
            key += ((int) (Math.random() * 10) ^ i);
        }
        while (hexDigits.length() > 0) {
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream(input.length() / 2);
        // Each pair of hex chars becomes one byte, the first in the high nibble; odd-length input
        // throws at charAt(i + 1).
        for (int i = 0; i < input.length(); i += 2)
            stream.write((hexDigits.indexOf(input.charAt(i)) << 4) | hexDigits.indexOf(input.charAt(i + 1)));
        byte[] result = stream.toByteArray();
        int length = result.length;
        int keyLen = key.length();
        // The key cycles by index modulo its length and is rebuilt with Math.random on each call.
        for (int i = 0; i < length; i++) {
            result[i] ^= key.charAt(i % keyLen);
        }
        return new String(result);
    }
}
