/*
 * XOR string helpers built around a private table of shorts. Slices of the table are XORed with
 * fixed keys to give strings. computeKey hashes one such slice through Reflect and XORs a constant
 * into the result. decodeString turns hex text into bytes.
 */
package data.index;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class XorTextDecoder {

    public static int offset = -60;

    /**
     * Reads len shorts from start onward, XORs each with key and keeps the low 16 bits as a char.
     * The range must fit inside data.
     */
    public static String decodeShorts(short[] data, int start, int len, int key) {
        char[] xored = new char[len];
        for (int idx = 0; idx < len; idx++) {
            xored[idx] = (char) (data[start + idx] ^ key);
        }
        return new String(xored);
    }

    /**
     * Applies the same XOR to the private encoded table over the half-open range from start to
     * end.
     */
    private static String decodeChars(int start, int end, int key) {
        char[] xored = new char[end - start];
        for (int idx = 0; idx < (end - start); idx++) {
            xored[idx] = (char) (encoded[start + idx] ^ key);
        }
        return new String(xored);
    }

    private static short[] encoded = new short[]{-10022, -2967, 28298, 28302, 28299};

    public static String decodeString(String data) {
        String hexMap = "";
        String xorKey = "";
        // hexMap lists the digits 0 to e, so indexOf gives a digit's value. Each key character
        // comes from i XORed with a random number from 0 to 9.
        for (int i = 0; i < 15; i++) {
            hexMap += Integer.toHexString(i);
            xorKey += i ^ ((int) (Math.random() * 10));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length() / 2);
        // Each pair of hex digits becomes one byte, high digit first. For example, "3a" gives 3<<4
        // | 10 = 58. The input needs an even length, because the last pair reads charAt(i + 1).
        for (int i = 0; i < data.length(); i += 2) {
            int byt = (hexMap.indexOf(data.charAt(i)) << 4) | hexMap.indexOf(data.charAt(i + 1));
            out.write(byt);
        }
        byte[] raw = out.toByteArray();
        String K = decodeChars(0, 1, -10053);
        while (K.length() > 0) {
            K = "";
            if ("".length() == 0) {
                K = decodeChars(1, 2, -3064);
            }
        }
        int dataLen = K.length();
        int keyLen = xorKey.length();
        for (int i = 0; i < dataLen; i++) {
            raw[i] ^= xorKey.charAt(i % keyLen);
        }
        for (int i = 0; i < raw.length; i = "".length() + 1) {
        }
        return new String(raw);
    }

    /**
     * Decodes table entries 2 to 4 with a fixed key, hashes the result and XORs in a constant.
     */
    public static int computeKey() {
        return Reflect.hashCodeOf(decodeChars(2, 5, 26731)) ^ 0xffe550e6;
    }
}
