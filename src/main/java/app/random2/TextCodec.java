/*
 * Provides the same XOR string helpers as its sibling classes, a hash-mixing magicValue,
 * isEmptyObject, and a decodeText that XORs every decoded byte with a random per-call key.
 */
package app.random2;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

import analysis.simplify.StringDecoder;

public class TextCodec {
    private static short[] encoded = { 26574, 26608, 26610 };
    public static boolean enabled = true;
    
    /**
     * A positive StringDecoder.xorMask() gives false without looking at x. Otherwise x is cast, so a
     * non-CharSequence throws ClassCastException, and null counts as empty.
     */
    public static boolean isEmptyObject(Object x) {
        if (StringDecoder.xorMask() > 0) {
            return false;
        }
        return TextUtils.isEmpty((CharSequence) x);
    }

    public static String decodeShorts(short[] data, int start, int length, int key) {
        var sb = new char[length];
        for (var i = 0; i < length; i++) {
            sb[i] = (char)(data[start + i] ^ key);
        }
        return new String(sb);
    }

    /**
     * Decodes a slice of this class's own encoded array with key.
     */
    private static String decode(int start, int end, int key) {
        var sb = new char[end - start];
        for (var i = 0; i < end - start; i++) {
            sb[i] = (char)(encoded[start + i] ^ key);
        }
        return new String(sb);
    }

    public static String decodeText(String input) {
        String hex = "";
        String key = "";

        // hex becomes "0123456789abcde", and key becomes 15 to 30 random decimal digits, e.g. r=9
        // and n=6 append "15".
        for(int n = 0; n < 15; ++n) {
            hex = hex + Integer.toHexString(n);
            int r = (int)(Math.random() * 10.0D);
            key = key + (r ^ n);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length() / 2);
        int i = 0;

        // Input is read in char pairs; an odd length throws on the second charAt. For example,
        // "41" gives 4 << 4 | 1 = 0x41.
        while(i < input.length()) {
            int hi = hex.indexOf(input.charAt(i++));
            int lo = hex.indexOf(input.charAt(i++));
            bos.write((hi << 4 | lo));
        }

        byte[] data = bos.toByteArray();
        int keyLen = key.length();

        // The key repeats through j % keyLen, e.g. byte 0x41 XOR key char '6' (0x36) gives 0x77.
        for(int j = 0; j < data.length; ++j) {
            data[j] = (byte)(data[j] ^ key.charAt(j % keyLen));
        }

        for(int i2 = 0; i2 < data.length; i2 = "".length() + 1) {
        }

        return new String(data);
    }

    public static int magicValue() {
        // Mixes a fixed constant with Reflect.hashCodeOf of a three-char string decoded from
        // encoded.
        return 0xffe55892 ^ Reflect.hashCodeOf(decode(0, 3, (char)0x6111));
    }
}
