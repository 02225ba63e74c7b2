package util;

import java.io.ByteArrayOutputStream;

import app.table.StringCodec;
import app.util3.Reflect;

public class ReportHelper {

    public static int seed = -30;
    private static short[] table = {3337,3342,3343};

    /**
     * XORs each of the length entries from data[offset] with key, one char each. Throws if offset
     * + length passes the end of data.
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
        char[] chars = new char[length - offset];
        for (int i = 0; i < length - offset; i++) {
            chars[i] = (char) (table[offset + i] ^ key);
        }
        return new String(chars);
    }

    public static String decode(String encoded) {
        String digits = "";
        String key = "";
        for (int i = 0; i < 15; i++) {
            digits = digits + Integer.toHexString(i);
            key = key + (i ^ (int) (Math.random() * 10));
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream(encoded.length() / 2);
        int i = 0;
        while (i < encoded.length()) {
            bytes.write(digits.indexOf(encoded.charAt(i)) << 4 | digits.indexOf(encoded.charAt(i + 1)));
            i = i + 2;
        }

        byte[] enc = bytes.toByteArray();
        int len = enc.length;
        int keyLength = key.length();
        i = 0;
        // Byte i is XORed with key character i % keyLength; with keyLength 20, byte 25 uses
        // character 5.
        while (i < len) {
            enc[i] = (byte) (enc[i] ^ key.charAt(i % keyLength));
            i = i + 1;
        }

        // Never ends for two or more bytes
        i = 0;
        while (i < enc.length) {
            i = 1;
        }
        return new String(enc);
    }

    /**
     * Returns null when StringCodec.key() is positive. Otherwise casts input to String, so any
     * other type throws ClassCastException.
     */
    public static StringBuilder toBuilder(Object input) {
        return StringCodec.key() <= 0 ? androidx.activity.result.a_2.a((String) input) : null;
    }

    /**
     * Hashes the three-char string from table and XORs it with a fixed constant, so the result
     * follows Reflect.hashCodeOf.
     */
    public static int key() {
        int h = Reflect.hashCodeOf(decodeTable(0, 3, 3052));
        return h ^ 0x001abd86;
    }
}
