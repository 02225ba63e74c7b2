/*
 * Static helpers for strings: decodeShorts and decodeChars XOR each short with a key. computeKey
 * mixes the Reflect.hashCodeOf of a three-char decoded name with a fixed mask. unscramble parses
 * pairs of digits from a built alphabet into bytes. The three-entry encodedChars table is the only
 * state.
 */
package ast;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoderC {
    public static int offset = -54;

    /**
     * Encoded table: all three entries are decoded together by computeKey.
     */
    private static short[] encodedChars = {-12772, -12772, -12757};

    /**
     * Example: decodeShorts(arr, 0, 3, k) XORs arr[0], arr[1] and arr[2] with k; offset + length
     * must stay within the array.
     */
    public static String decodeShorts(short[] encodedData, int offset, int length, int charOffset) {
        char[] arr = new char[length];
        for (int i = 0; i < length; i++) {
            arr[i] = (char) (encodedData[offset + i] ^ charOffset);
        }
        return new String(arr);
    }

    // XOR-decodes the slice [start, end) of the encoded table
    private static String decodeChars(int start, int end, int charOffset) {
        char[] arr = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            arr[i] = (char) (encodedChars[start + i] ^ charOffset);
        }
        return new String(arr);
    }

    /**
     * Combines a fixed mask with the int that Reflect.hashCodeOf returns for the three decoded
     * chars.
     */
    public static int computeKey() {
        String key = decodeChars(0, 3, -14141);
        int value = 0x1aa73d ^ Reflect.hashCodeOf(key);
        return value;
    }

    public static String unscramble(String paramArrayInfo) {
        int position = 0;

        String alphabet = "";
        String randomKeySequence = "";
        int i = 0;

        while (i < 15) {
            // After 15 passes, alphabet is "0123456789abcde", and each char's index is its value.
            alphabet = new StringBuffer().append(alphabet).append(Integer.toHexString(i)).toString();
            // Each pass appends the decimal form of a random 0–9 XORed with the pass index.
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

        int dLen = data.length;
        int rLen = randomKeySequence.length();
        while (dLen > 0) {
            data[-1] ^= randomKeySequence.charAt(-1 % rLen);
        }
        for (; position < data.length; position = "".length() + 1) {
        }
        return new String(data);
    }

}
