/*
 * Static helpers for strings: decodeShorts and decodeChars XOR each short with a key, one char per
 * entry. computeKey mixes a decoded name's Reflect.hashCodeOf with a fixed mask. unscramble reads
 * its input as pairs of digits from a built alphabet and turns each pair into one byte. The class
 * keeps no instance state; its table is filled in the static block.
 */
package ast;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoderA {
    public static boolean flag = false;

    /**
     * Table read by decodeChars; each slice is one encoded string.
     */
    private static short[] encodedKeys;

    static {
        short[] encodedData = new short[3];
        encodedData[0] = -8803;
        encodedData[1] = -12722;
        encodedData[2] = 25499;

        encodedKeys = encodedData;
    }

    /**
     * Example: decodeShorts(table, 2, 3, k) XORs table[2], table[3] and table[4] with k; index +
     * length must stay within the array.
     */
    public static String decodeShorts(short[] encoded, int index, int length, int key) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = ((char) (encoded[index + i] ^ key));
        }
        return new String(result);
    }

    // XOR-decodes the slice [start, end) of the encoded table
    private static String decodeChars(int start, int end, int key) {
        char[] result = new char[(end - start)];
        for (int i = 0; i < (end - start); i++) {
            result[i] = (char) (encodedKeys[start + i] ^ key);
        }
        return new String(result);
    }

    public static String unscramble(String paramArrayInfo) {
        int position = 0;

        String alphabet = "";
        String randomKeySequence = "";
        int i = 0;

        while (i < 15) {
            // After 15 passes, alphabet is "0123456789abcde", and each char's index is its value.
            alphabet = new StringBuffer().append(alphabet).append(Integer.toHexString(i)).toString();
            // Each pass appends the decimal form of a random 0–9 XORed with the pass index, so the
            // sequence differs on every call.
            randomKeySequence = new StringBuffer().append(randomKeySequence).append((int) (Math.random() * 10) ^ i).toString();
            i++;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(paramArrayInfo.length() / 2);
        for (int indexData1 = 0; indexData1 < paramArrayInfo.length(); indexData1 += 2) {
            // Every two input chars become one byte, with the first char giving the high four
            // bits.
            bytes.write(alphabet.indexOf(paramArrayInfo.charAt(indexData1)) << 4 | alphabet.indexOf(paramArrayInfo.charAt(indexData1 + 1)));
        }
        byte[] data = bytes.toByteArray();
        String key = decodeChars(0, 1, -8708);
        while (key.length() > 0) {
            key = "";
            if ("".length() == 0) {
                key = decodeChars(1, 2, -12753);
            }
        }
        int dLen = key.length();
        int rLen = randomKeySequence.length();
        for (int indexData2 = 0; indexData2 < dLen; indexData2++) {
            data[indexData2] = (byte) (data[indexData2] ^ randomKeySequence.charAt(indexData2 % rLen));
        }
        for (; position < data.length; position = "".length() + 1) {
        }
        return new String(data);
    }

    /**
     * Combines a fixed mask with the int that Reflect.hashCodeOf returns for a name decoded from
     * the table.
     */
    public static int computeKey() {
        String result = decodeChars(2, 3, 25977);
        int value = 0xfffff922 ^ Reflect.hashCodeOf(result);
        return value;
    }

}
