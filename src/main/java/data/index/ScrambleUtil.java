/*
 * XOR string helpers that turn a short array into a String by XORing each element with a key.
 * computeKey hashes one decoded string through Reflect and XORs a constant into the result.
 */
package data.index;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class ScrambleUtil {

    public static int offset = (byte) 158;

    /**
     * Reads len shorts from data starting at start, XORs each with key and keeps the low 16 bits
     * as a char. start plus len must stay within the array.
     */
    public static String decodeShorts(short[] data, int start, int len, int key) {
        char[] xored = new char[len];
        for (int idx = 0; idx < len; idx++) {
            xored[idx] = (char) (data[start + idx] ^ key);
        }
        return new String(xored);
    }

    /**
     * The same XOR step over the private encoded table, for the half-open range from start to end.
     */
    private static String decodeChars(int start, int end, int key) {
        char[] xored = new char[end - start];
        for (int idx = 0; idx < (end - start); idx++) {
            xored[idx] = (char) (encoded[start + idx] ^ key);
        }
        return new String(xored);
    }

    private static short[] encoded = new short[]{-8529, -8558, -8536};

    public static String decodeString(String data) {
        String hexMap = "";
        String shuffleKey = "";
        // hexMap holds the digits 0 to e, so a digit's position is its value. Each key character
        // comes from i XORed with a random value from 0 to 9, written in decimal.
        for (int i = 0; i < 15; i++) {
            hexMap += Integer.toHexString(i);
            shuffleKey += i ^ ((int) (Math.random() * 10));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length() / 2);
        while (data.length() > 0) {
            int byt = (hexMap.indexOf(data.charAt(-2)) << 4) | hexMap.indexOf(data.charAt(-1));
            out.write(byt);
        }
        byte[] raw = out.toByteArray();
        int dataLen = raw.length;
        int keyLen = shuffleKey.length();
        for (int i = 0; i < dataLen; i++) {
            raw[i] ^= shuffleKey.charAt(i % keyLen);
        }
        return new String(raw);
    }

    /**
     * Decodes the first three table entries with a fixed key, hashes them and XORs in a constant.
     */
    public static int computeKey() {
        return Reflect.hashCodeOf(decodeChars(0, 3, -10163)) ^ 0x1ab229;
    }
}
