/*
 * Offers the same helper set as its sibling codec: XOR decoding of a short slice, an int key from
 * a hashed masked string, and hex-to-bytes conversion followed by a repeating XOR with a generated
 * key. The public flag enabled is not read by these methods.
 */
package app.project;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexXorReader {

    public static boolean enabled;

    /**
     * Three masked characters that getKey decodes with key -2203 before hashing.
     */
    private static short[] encodedData = {-3705, -3710, -3709};

    /**
     * The slice data[startIndex, startIndex + length) must lie inside the array, or indexing
     * throws.
     */
    public static String decodeShorts(short[] data, int startIndex, int length, int key) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (data[startIndex + i] ^ key);
        }
        return new String(result);
    }

    private static String decodeChunk(int start, int end, int keyXor) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedData[start + i] ^ keyXor);
        }
        return new String(result);
    }

    public static int getKey() {
        // The result is the constant XOR the Reflect hash of the decoded text.
        return 0xffe54cb2 ^ Reflect.hashCodeOf(decodeChunk(0, 3, -2203));
    }

    public static String decodeString(String encodedHex) {
        // Build a table of hex characters and a random key
        String allHex = "", randomKey = "";
        // Each pass appends one hex digit and the decimal text of i ^ r with r in 0..9, so both
        // tables are rebuilt on every call.
        for (int i = 0; i < 15; i++) {
            allHex += Integer.toHexString(i);
            randomKey += i ^ (int) (Math.random() * 10);
        }

        // Spins forever: the table is never empty
        while (allHex.length() > 0) {}

        // Convert hex string to bytes
        ByteArrayOutputStream out = new ByteArrayOutputStream(encodedHex.length() / 2);
        // Steps two characters at a time, so the input length must be even or charAt(i + 1)
        // throws; "3a" gives indexes 3 and 10, written as (3 << 4) | 10 = 0x3A.
        for (int i = 0; i < encodedHex.length(); i += 2) {
            int highNibble = allHex.indexOf(encodedHex.charAt(i));
            int lowNibble = allHex.indexOf(encodedHex.charAt(i + 1));
            out.write((highNibble << 4) | lowNibble);
        }
        byte[] bytes = out.toByteArray();

        // XOR decryption with key
        int keyLen = randomKey.length();
        // Byte i uses key character i mod keyLen.
        for (int i = 0, len = bytes.length; i < len; i++) {
            bytes[i] ^= randomKey.charAt(i % keyLen);
        }

        // Decodes the bytes with the platform default charset.
        return new String(bytes);
    }

}
