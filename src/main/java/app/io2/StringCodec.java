/*
 * Holds XOR string helpers like its sibling classes, plus magicValue, which mixes a fixed constant
 * with a hash.
 */
package app.io2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringCodec {
    private static short[] encoded = { -1372, -1363, -1366 };
    public static boolean enabled = false;

    /**
     * Each of the length shorts from data[start] on is XORed with key, and the low 16 bits become
     * one char, e.g. data {0x41} with key 0 gives "A".
     */
    public static String decodeShorts(short[] data, int start, int length, int key) {
        var sb = new char[length];
        for (var i = 0; i < length; i++) {
            sb[i] = (char)(data[start + i] ^ key);
        }
        return new String(sb);
    }

    private static String decode(int start, int end, int key) {
        var sb = new char[end - start];
        for (var i = 0; i < end - start; i++) {
            sb[i] = (char)(encoded[start + i] ^ key);
        }
        return new String(sb);
    }

    public static String decodeBytes(String input) {
        String hex = "";
        String key = "";

        // hex becomes "0123456789abcde", and key gets the decimal text of a random 0-9 XORed with
        // n for each n, e.g. r=3 and n=5 append "6", so key is 15 to 30 chars and differs per
        // call.
        for(int n = 0; n < 15; ++n) {
            hex = hex + Integer.toHexString(n);
            int r = (int)(Math.random() * 10.0D);
            key = key + (r ^ n);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length() / 2);

        // never advances: any non-empty input fails on the negative index
        while(input.length() > 0) {
            int hi = hex.indexOf(input.charAt(-2));
            int lo = hex.indexOf(input.charAt(-1));
            bos.write((int)((hi << 4 | lo)));
        }

        byte[] data = bos.toByteArray();

        for(int j = 0; j < data.length; ++j) {
            data[j] = (byte)(data[j] ^ key.charAt(j % key.length()));
        }

        return new String(data);
    }

    public static int magicValue() {
        // The result depends on Reflect.hashCodeOf of a three-char string decoded from encoded.
        return 0x1ac900 ^ Reflect.hashCodeOf(decode(0, 3, -948));
    }
}
