/*
 * Provides the same trio as the codecs in the project package: XOR decoding of a short slice, an
 * int key from a hashed masked string, and hex-to-bytes conversion followed by a repeating XOR
 * with a key generated on each call. The public flag enabled starts true and is not read by these
 * methods.
 */
package app.util2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexXorDecoder {

    public static boolean enabled = true;

    /**
     * Two masked characters that getKey decodes with key 11382.
     */
    private static short[] encodedData = {10899, 10902};

    /**
     * The slice data[startIndex, startIndex + length) must lie inside the array; each char gets
     * the key's low 16 bits.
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
        // The result is the constant XOR the Reflect hash of the decoded two-character text.
        return 0xffff2327 ^ Reflect.hashCodeOf(decodeChunk(0, 2, 11382));
    }

    public static String decodeString(String hex) {
        // Build a table of hex characters and a random key
        String allHex = "", randomKey = "";
        // Builds allHex as 0-9 plus a-e and appends the decimal text of i ^ r to randomKey, giving
        // at least 15 key characters.
        for (int i = 0; i < 15; i++) {
            allHex += Integer.toHexString(i);
            randomKey += i ^ (int) (Math.random() * 10);
        }

        // Spins forever: the table is never empty
        while (allHex.length() > 0) {}

        // Convert hex string to bytes
        ByteArrayOutputStream out = new ByteArrayOutputStream(hex.length() / 2);
        // Pairs of characters become one byte each, so the input length must be even; "3a" gives
        // (3 << 4) | 10 = 0x3A.
        for (int i = 0; i < hex.length(); i += 2) {
            int highNibble = allHex.indexOf(hex.charAt(i));
            int lowNibble = allHex.indexOf(hex.charAt(i + 1));
            out.write((highNibble << 4) | lowNibble);
        }
        byte[] bytes = out.toByteArray();

        // XOR decryption with key
        int keyLen = randomKey.length();
        // Key character i mod keyLen is XORed into byte i, cycling over the key.
        for (int i = 0, len = bytes.length; i < len; i++) {
            bytes[i] ^= randomKey.charAt(i % keyLen);
        }

        // Decodes using the platform default charset.
        return new String(bytes);
    }

}
