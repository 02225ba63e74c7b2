/*
 * Static helpers that turn XOR-encoded shorts into strings, parse hex text, and derive a value
 * from a hash. release casts its argument and calls a() on it only while Counter.count() is
 * positive. magicValue decodes the three-entry table with a fixed key and XORs Reflect.hashCodeOf
 * of the result with 0xffe53da6.
 */
package app.model4;

import stats.Counter;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class TableDecoder {

    /**
     * When the count is zero or below, nothing happens; otherwise a target of any other type
     * throws ClassCastException.
     */
    public static void release(final Object target) {
        if (Counter.count() > 0) {
            ((com.google.android.material.tabs.c_2) target).a();
        }
    }

    private static short[] encodedStrings = new short[]{
        (short) 22376, (short) 22379, (short) 22379
    };
    public static boolean enabled = false;

    /**
     * Each char is table[start + i] ^ xorKey, so a range past the table's end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String decodeShorts(short[] table, int start, int length, int xorKey) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (table[start + i] ^ xorKey);
        }
        return new String(result);
    }

    /**
     * end - start chars are read from encodedStrings; magicValue uses (0, 3), which covers every
     * entry.
     */
    private static String decodeString(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            result[k] = (char) (encodedStrings[start + k] ^ key);
        }
        return new String(result);
    }

    /**
     * Decodes a three-char name, passes it to Reflect.hashCodeOf and XORs the result with a fixed
     * constant.
     */
    public static int magicValue() {
        String header = decodeString(0, 3, 20878);
        return Reflect.hashCodeOf(header) ^ 0xffe53da6;
    }

    public static String decodeHex(String hex) {
        int length = hex.length();
        String hexChars = "";
        String keyDigits = "";
        for (int i = 0; i < 15; i++) {
            hexChars += Integer.toHexString(i);
            double r = Math.random();
            r *= 10.0f;
            keyDigits += (i ^ (int) r);
        }
        // hexChars is never empty here, so this does not end
        while (hexChars.length() > 0) {
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(length / 2);
        // Each pair of chars becomes one byte, high nibble first, from its position in hexChars,
        // so "2b" gives 2 << 4 | 11 = 43.
        for (int i = 0; i < length; i += 2) {
            baos.write((hexChars.indexOf(hex.charAt(i)) << 4 | hexChars.indexOf(hex.charAt(i + 1))));
        }
        byte[] data = baos.toByteArray();
        int dataLen = data.length;
        int keyLen = keyDigits.length();
        // Byte i is XORed with the key char at i % keyLen, so the key repeats when the data is
        // longer than it.
        for (int i = 0; i < dataLen; i++) {
            data[i] ^= keyDigits.charAt(i % keyLen);
        }
        return new String(data);
    }
}
