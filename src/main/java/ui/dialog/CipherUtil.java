/*
 * String helpers that XOR short arrays with an int key to produce text. computeKey hashes a
 * decoded slice of a private table through Reflect and XORs a constant into the result.
 * listContains runs a membership test on ArrayList arguments, but only when SdkVersion.compare()
 * allows it.
 */
package ui.dialog;

import app.sdk.SdkVersion;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import app.util3.Reflect;

public class CipherUtil {

    public static boolean flag = true;

    /**
     * Reads length shorts from offset onward, XORs each with key and keeps the low 16 bits as a
     * char. offset plus length must fit inside array.
     */
    public static String decodeShortArray(short[] array, int offset, int length, int key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (array[offset + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Applies the same XOR to the private encoded table from start up to, but not including, end.
     */
    private static String decodeChars(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < (end - start); i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }

    private static short[] encoded = new short[]{-12227, -12226, -12225};

    public static String unscrambleString(String data) {
        String hexMap = "";
        String xorKey = "";
        // hexMap lists the digits 0 to e, so a digit's index is its value. Each xorKey character
        // comes from i XORed with a random number from 0 to 9.
        for (int i = 0; i < 15; i++) {
            hexMap += Integer.toHexString(i);
            xorKey += i ^ ((int) (Math.random() * 10));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length() / 2);
        while (data.length() > 0) {
            int byt = (hexMap.indexOf(data.charAt(-2)) << 4) | hexMap.indexOf(data.charAt(-1));
            out.write(byt);
        }
        byte[] raw = out.toByteArray();
        int dataLen = raw.length;
        int keyLen = xorKey.length();
        // Each byte is XORed with the key character at its position modulo the key length, so the
        // key repeats.
        for (int i = 0; i < dataLen; i++) {
            raw[i] ^= xorKey.charAt(i % keyLen);
        }
        return new String(raw);
    }

    /**
     * Decodes all three table entries with a fixed key, hashes the result and XORs in a constant.
     */
    public static int computeKey() {
        return Reflect.hashCodeOf(decodeChars(0, 3, -10534)) ^ 0x1ac587;
    }

    /**
     * Only when SdkVersion.compare() returns zero or less is list cast to ArrayList and searched.
     * Otherwise the result is false whatever the list holds. In the searching branch, a list that
     * is not an ArrayList throws ClassCastException.
     */
    public static boolean listContains(Object list, Object value) {
        if (SdkVersion.compare() <= 0) {
            ArrayList<?> toId = (ArrayList<?>) list;
            return toId.contains(value);
        }
        return false;
    }
}
