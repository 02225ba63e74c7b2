/*
 * Holds helpers that turn encoded data back into strings. decodeShorts and decodeChars XOR UTF-16
 * code units with an int key. checksum XORs a fixed constant with the value Reflect.hashCodeOf
 * gives for three chars decoded from the private table. decodeString reads a hex string into bytes
 * and XORs them against a digit string built from Math.random().
 */
package app.codec7;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexCodec {

    private static short[] encodedChars = {19612, 19622, 19622};
    public static int seed = 39;

    public static String decodeString(String key) {
        String fT = "";
        String fW = "";

        // fT becomes the 15 hex digits 0 through e, and fW gets one random decimal digit, XORed
        // with i, for each of those 15 steps.
        for (int i = 0; i < 15; i++) {
            fT = fT + Integer.toHexString(i);
            fW = fW + (((int) (Math.random() * 10)) ^ i);
        }

        // fT always holds 15 digits here, so this never exits
        while (fT.length() > 0) {
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(key.length() / 2);
        for (int i = 0; i < key.length(); i += 2) {
            // Each pair of key chars becomes one byte, so "1a" gives (1 << 4) | 10 = 26; an
            // odd-length key makes charAt(i + 1) throw.
            int v = (fT.indexOf(key.charAt(i)) << 4) | fT.indexOf(key.charAt(i + 1));
            baos.write(v);
        }

        byte[] data = baos.toByteArray();

        int l = data.length;
        int t = fW.length();

        for (int i = 0; i < l; i++) {
            data[i] ^= fW.charAt(i % t);
        }

        return new String(data);
    }

    /**
     * Reads length entries starting at offset, and throws if offset + length runs past the array;
     * the char cast keeps only the low 16 bits of each XOR.
     */
    public static String decodeShorts(short[] encoded, int offset, int length, int key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encoded[offset + i] ^ key);
        }
        return new String(chars);
    }

    private static String decodeChars(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    public static int checksum() {
        return 0xFFE5423E ^ Reflect.hashCodeOf(decodeChars(0, 3, 19065));
    }
}
