/*
 * Static helpers that build strings by XORing short values with an int key, plus key(), derived
 * from a hash of the private table, and decode(), which parses hex pairs into bytes. decodeSlice
 * reads a caller-supplied array while decodeTable reads only the private table; both cast each XOR
 * result to char, keeping its low 16 bits.
 */
package model2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoder {

    public static boolean enabled = true;
    private static short[] table = {-16735,-16730,-16732};

    /**
     * Reads length elements from offset on, so offset + length must not exceed data.length.
     * Example: data {5, 6}, offset 0, length 2, key 3 gives chars 6 and 5.
     */
    public static String decodeSlice(short[] data, int offset, int length, int key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (data[offset + i] ^ key);
        }
        return new String(chars);
    }

    // XORs table entries from offset up to (not including) length with key
    private static String decodeTable(int offset, int length, int key) {
        // Sizes the array as length - offset, so length acts as an end index; a length below
        // offset throws NegativeArraySizeException.
        char[] chars = new char[length - offset];
        for (int i = 0; i < length - offset; i++) {
            chars[i] = (char) (table[offset + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Hashes the three-char string from table and XORs it with a fixed constant, so the result
     * follows Reflect.hashCodeOf.
     */
    public static int key() {
        int h = Reflect.hashCodeOf(decodeTable(0, 3, -18361));
        return h ^ 0x001ac1c7;
    }

    public static String decode(String encoded) {
        String digits = "";
        String key = "";
        // digits becomes the lowercase hex of 0 through 14, and key gets fifteen decimal
        // fragments, each i XORed with a random value from 0 to 9, so key differs between calls.
        for (int i = 0; i < 15; i++) {
            digits = digits + Integer.toHexString(i);
            key = key + (i ^ (int) (Math.random() * 10));
        }

        // Each pair of input chars becomes one byte: the index of the first in digits shifted left
        // four bits, ORed with the index of the second; "1a" gives 1 << 4 | 10 = 26. Odd-length
        // input throws StringIndexOutOfBoundsException at charAt(i + 1).
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(encoded.length() / 2);
        int i = 0;
        while (i < encoded.length()) {
            bytes.write(digits.indexOf(encoded.charAt(i)) << 4 | digits.indexOf(encoded.charAt(i + 1)));
            i = i + 2;
        }

        byte[] enc = bytes.toByteArray();
        int len = enc.length;
        int keyLength = key.length();
        // Throws ArrayIndexOutOfBoundsException for any non-empty input
        while (len > 0) {
            enc[-1] = (byte) (enc[-1] ^ key.charAt(-1 % keyLength));
        }

        i = 0;
        while (i < enc.length) {
            i = 1;
        }
        return new String(enc);
    }
}
