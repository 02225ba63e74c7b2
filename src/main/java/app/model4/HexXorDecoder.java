/*
 * Static helpers that XOR tables of shorts into strings and parse hex text into bytes. keyValue
 * decodes three entries of a private table and mixes their hash with a constant. decodeHex turns
 * each pair of hex digits into one byte, then XORs the bytes with a digit string that is built
 * anew on every call.
 */
package app.model4;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexXorDecoder {

    public static int offset = -72;
    private static short[] encodedTable = new short[]{
        (short) -14793, (short) -14800, (short) -14798
    };

    /**
     * Each output char is table[start + i] ^ xorKey; if start + length runs past the table, an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static String decodeShorts(short[] table, int start, int length, int xorKey) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (table[start + i] ^ xorKey);
        }
        return new String(result);
    }

    /**
     * Reads end - start entries of encodedTable, so end must not be below start; the call (0, 3)
     * uses the whole table.
     */
    private static String decodeKey(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            result[k] = (char) (encodedTable[start + k] ^ key);
        }
        return new String(result);
    }

    /**
     * Decodes a three-char name, passes it to Reflect.hashCodeOf and XORs the result with a fixed
     * constant.
     */
    public static int keyValue() {
        String header = decodeKey(0, 3, -16175);
        int hex = Reflect.hashCodeOf(header);
        return 0x1ac1ad ^ hex;
    }

    public static String decodeHex(String hex) {
        int length = hex.length();
        String hexChars = "";
        String keyDigits = "";
        // hexChars becomes the digits for 0 through 14. Each keyDigits term is i XORed with a
        // random 0–9, written as one or two decimal digits, so the key's length and content change
        // from call to call.
        for (int i = 0; i < 15; i++) {
            hexChars += Integer.toHexString(i);
            double r = Math.random();
            r *= 10.0f;
            keyDigits += (i ^ (int) r);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(length / 2);
        for (int i = 0; i < length; i += 2) {
            // indexOf gives each digit's nibble, so the pair "1a" gives 1 << 4 | 10 = 26. An
            // odd-length input makes charAt(i + 1) throw.
            baos.write((hexChars.indexOf(hex.charAt(i)) << 4 | hexChars.indexOf(hex.charAt(i + 1))));
        }
        byte[] data = baos.toByteArray();
        int dataLen = data.length;
        int keyLen = keyDigits.length();
        for (int i = 0; i < dataLen; i++) {
            data[i] ^= keyDigits.charAt(i % keyLen);
        }
        int n = 0;
        // n never grows past 1, so this spins for two or more bytes of data
        for (; n < data.length; n = "".length() + 1) {
        }
        return new String(data);
    }
}
