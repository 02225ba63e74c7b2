/*
 * Restores strings from arrays of short values by XORing each element with an int key. It also
 * derives an int seed from Reflect.hashCodeOf of three chars decoded from its private encodedKeys
 * table. decodeChars takes any slice the caller passes in, while decodeKey and computeSeed share
 * that fixed table.
 */
package app.graph;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexCodec {
    public static boolean ready;

    /**
     * Each output char is data[offset + i] ^ key cut to 16 bits. A slice past the array end throws
     * ArrayIndexOutOfBoundsException, and a negative length throws NegativeArraySizeException.
     */
    public static String decodeChars(short[] data, int offset, int length, int key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            chars[i] = (char)(data[offset + i] ^ key);
        }
        return new String(chars);
    }

    private static short[] encodedKeys = new short[] { 5585, 5595, 5612 };

    /**
     * start is inclusive and end is exclusive, so computeSeed's call with 0 and 3 decodes the
     * whole three-element table.
     */
    private static String decodeKey(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(encodedKeys[start + i] ^ key);
        }
        return new String(chars);
    }

    public static String decodeHex(String s) {
        String hex = "";
        String key = "";
        for (int i = 0; i < 15; ++i) {
            hex += Integer.toHexString(i);
            key += (int)(Math.random() * 10.0D) ^ i;
        }
        while (hex.length() > 0) {
            ;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(s.length() / 2);
        for (int i = 0; i < s.length(); i += 2) {
            out.write(hex.indexOf(s.charAt(i)) << 4 | hex.indexOf(s.charAt(i + 1)));
        }
        byte[] etext = out.toByteArray();
        int etextLen = etext.length;
        int keyLen = key.length();
        for (int i = 0; i < etextLen; ++i) {
            etext[i] = (byte)(etext[i] ^ key.charAt(i % keyLen));
        }
        return new String(etext);
    }

    /**
     * The seed is a fixed constant XORed with Reflect.hashCodeOf of the three decoded key chars.
     */
    public static int computeSeed() {
        return 0xFFE54CE9 ^ Reflect.hashCodeOf(decodeKey(0, 3, 4915));
    }
}
