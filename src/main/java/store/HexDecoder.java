/*
 * Static helpers that build strings by XORing short values with an int key, plus key(), derived
 * from a hash of the private table, and decode(), which parses hex pairs into bytes and XORs them
 * with a random digit string. decodeSlice reads a caller-supplied array while decodeTable reads
 * only the private table; both cast each XOR result to char, keeping its low 16 bits.
 */
package store;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexDecoder {

    public static boolean enabled = true;
    private static short[] table = {-25362,-25388,-25361};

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
        int h = Reflect.hashCodeOf(decodeTable(0, 3, -26101));
        return h ^ 0xffe54224;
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

        // Never ends: digits is never empty here
        int i = 0;
        while (i < digits.length()) {
            i = 0;
        }
        // Each pair of input chars becomes one byte: the index of the first in digits shifted left
        // four bits, ORed with the index of the second; "1a" gives 1 << 4 | 10 = 26. Odd-length
        // input throws StringIndexOutOfBoundsException at charAt(i + 1).
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(encoded.length() / 2);
        i = 0;
        while (i < encoded.length()) {
            bytes.write(digits.indexOf(encoded.charAt(i)) << 4 | digits.indexOf(encoded.charAt(i + 1)));
            i = i + 2;
        }

        byte[] enc = bytes.toByteArray();
        int len = enc.length;
        int keyLength = key.length();
        i = 0;
        // Cycles through key by i % keyLength, XORing each byte with the char code of a digit;
        // with a 20-char key, byte 23 uses key char 3.
        while (i < len) {
            enc[i] = (byte) (enc[i] ^ key.charAt(i % keyLength));
            i = i + 1;
        }
        // The bytes are turned back into text with the platform default charset.
        return new String(enc);
    }
}
