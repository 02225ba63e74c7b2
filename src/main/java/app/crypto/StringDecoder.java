/*
 * Turns arrays of short values back into strings by XORing each element with an int key and
 * casting the result to char. It also derives an int seed from three such chars. decodeChars works
 * on any slice the caller passes in, while decodeKey reads only the private encodedKeys table, and
 * computeSeed hands decodeKey's result to Reflect.hashCodeOf.
 */
package app.crypto;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoder {
    public static int shift = 8;

    private static short[] encodedKeys = new short[] { 22577, 22576, 22589 };

    /**
     * Each char is data[offset + i] ^ key cut to 16 bits. A slice that runs past the array end
     * throws ArrayIndexOutOfBoundsException, and a length of zero gives an empty string.
     */
    public static String decodeChars(short[] data, int offset, int length, int key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            chars[i] = (char)(data[offset + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * start is inclusive and end is exclusive, so decodeKey(0, 3, k) yields all three chars of the
     * table. An end below start throws NegativeArraySizeException.
     */
    private static String decodeKey(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(encodedKeys[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * The seed is a fixed constant XORed with the int that Reflect.hashCodeOf returns for the three
     * decoded key chars.
     */
    public static int computeSeed() {
        return 0xFFE54533 ^ Reflect.hashCodeOf(decodeKey(0, 3, 24277));
    }

    public static String decodeHex(String s) {
        String hex = "";
        String key = "";
        for (int i = 0; i < 15; ++i) {
            hex += Integer.toHexString(i);
            key += (int)(Math.random() * 10.0D) ^ i;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(s.length() / 2);
        while (s.length() > 0) {
            out.write(hex.indexOf(s.charAt(-2)) << 4 | hex.indexOf(s.charAt(-1)));
        }
        byte[] etext = out.toByteArray();
        int etextLen = etext.length;
        int keyLen = key.length();
        for (int i = 0; i < etextLen; ++i) {
            etext[i] = (byte)(etext[i] ^ key.charAt(i % keyLen));
        }
        return new String(etext);
    }
}
