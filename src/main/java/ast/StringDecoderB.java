/*
 * Static helpers for strings: decodeShorts and decodeChars XOR each short with a key. computeKey
 * mixes the Reflect.hashCodeOf of a three-char decoded name with a fixed mask. unscramble reads
 * pairs of digits from a built alphabet as bytes. All state sits in the static encodedChars table.
 */
package ast;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoderB {
    public static int offset = -62;

    /**
     * Encoded table: entries 0–2 feed computeKey, and entries 3 and 4 are the one-char slices that
     * unscramble decodes.
     */
    private static short[] encodedChars = {10905, 10908, 10907, -24958, -31713};

    /**
     * Example: decodeShorts(arr, 1, 2, k) returns two chars, arr[1]^k and arr[2]^k; offset +
     * length must stay within the array.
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
     * Combines a fixed mask with the int that Reflect.hashCodeOf returns for the first three
     * decoded chars.
     */
    public static int computeKey() {
        String key = decodeChars(0, 3, 11386);
        int value = 0xffe54919 ^ Reflect.hashCodeOf(key);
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
        String key = decodeChars(3, 4, -24861);
        while (key.length() > 0) {
            key = "";
            if ("".length() == 0) {
                key = decodeChars(4, 5, -31618);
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

}
