/*
 * Provides three XOR helpers. decodeShorts XORs a caller-supplied slice of shorts with a key.
 * getKey derives an int from a masked three-character string hashed by Reflect. decodeString turns
 * hex text into bytes and XORs them with a key generated on each call.
 */
package app.project;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

/**
 * XOR and hex decoding helpers.
 */
public class HexXorCodec {
    public static int seed = -72;

    private static short[] encodedData = {-27086, -27123, -27131};

    /**
     * Reads length elements from startIndex, so the slice must fit inside data. Each char gets the
     * key's low 16 bits, e.g. 0x41 ^ 0x01 gives 0x40.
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
        // The constant is XORed with the hash, so the result follows whatever Reflect.hashCodeOf
        // returns for the decoded text.
        return 0xffe558d3 ^ Reflect.hashCodeOf(decodeChunk(0, 3, -28435));
    }

    public static String decodeString(String encodedHex) {
        // Build a table of hex characters and a random key
        String allHex = "", randomKey = "";
        // After 15 passes allHex holds 0-9 and a-e, and randomKey has at least 15 characters,
        // because each i ^ r (r in 0..9) is appended as decimal text.
        for (int i = 0; i < 15; i++) {
            allHex += Integer.toHexString(i);
            randomKey += i ^ (int) (Math.random() * 10);
        }

        // Convert hex string to bytes; for non-empty input the negative index throws
        ByteArrayOutputStream out = new ByteArrayOutputStream(encodedHex.length() / 2);
        while (encodedHex.length() > 0) {
            int highNibble = allHex.indexOf(encodedHex.charAt(-2));
            int lowNibble = allHex.indexOf(encodedHex.charAt(-1));
            out.write((highNibble << 4) | lowNibble);
        }
        byte[] bytes = out.toByteArray();

        // XOR decryption with key
        int keyLen = randomKey.length();
        for (int i = 0, len = bytes.length; i < len; i++) {
            // Byte i is XORed with key character i mod keyLen, so the key repeats over the data
            // and only the char's low 8 bits take effect.
            bytes[i] ^= randomKey.charAt(i % keyLen);
        }

        // Bytes become a String using the platform default charset.
        return new String(bytes);
    }
}
