/*
 * Decodes strings by XORing each element with a key: shorts one by one, or hex text parsed into
 * bytes and XORed with a digit string built from Math.random. computeKey derives its key from a
 * built-in table.
 */
package app.codec2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexKeyDecoder {

    public static int offset = -62;

    private static short encoded[] = {
            0x5d1d, 0x5d1f, 0x5d18
    };


    /**
     * Reads length shorts from start, so start + length must not pass data.length; each XOR result
     * keeps only its low 16 bits as a char.
     */
    public static String decodeShorts(short[] data, int start, int length, int key) {
        char buf[] = new char[length];
        for (int i = 0; i < length; i++) {
            final int c = (data[start + i] ^ key);
            buf[i] = (char) c;
        }
        return new String(buf);
    }

    private static String decodeEncoded(int start, int end, int key) {
        char buf[] = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            final int c = (encoded[start + i] ^ key);
            buf[i] = (char) c;
        }
        return new String(buf);
    }


    /**
     * The key is a fixed constant XORed with Reflect.hashCodeOf of the first three decoded entries.
     */
    public static int computeKey() {
        final String seed = decodeEncoded(0, 3, 0x5bfe);
        return 0x1ab616 ^ Reflect.hashCodeOf(seed);
    }

    public static String decodeHex(String hexString) {
        String hex = "", x = "";
        for (int i = 0; i < 15; i++) {
            hex = hex + Integer.toHexString(i);

            int rn = (int) (Math.random() * 10) ^ i;
            x = x + rn;

        }
        // spins forever: hex is never emptied
        while (hex.length() > 0) {
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(hexString.length() / 2);
        for (int i = 0; i < hexString.length(); i += 2) {
            // hex holds "0123456789abcde", so a character's index in it is its nibble value, e.g.
            // the pair "1a" gives 1 << 4 | 10 = 26; the input needs even length because charAt(i +
            // 1) is read for every pair.
            baos.write((hex.indexOf(hexString.charAt(i)) << 4 | hex.indexOf(hexString.charAt(i + 1))));
        }
        byte[] value = baos.toByteArray();
        String xStr = x;
        final int len = value.length;
        final int xStrLen = xStr.length();
        for (int i = 0; i < len; i++)
            value[i] ^= xStr.charAt((i % xStrLen));
        return new String(value);
    }

}
