package app.rules;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

/**
 * String decoding helpers.
 */
public class StringCodec {

    public static int blockSize = 16;

    /** XORs {@code length} entries of {@code data}, starting at {@code offset}, with {@code key}. */
    public static String decode(short[] data, int offset, int length, int key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (data[offset + i] ^ key);
        }
        return new String(chars);
    }

    public static int constantValue() {
        // The id returned by the lookup is XORed with a fixed constant.
        return (0x1aaad1 ^ Reflect.hashCodeOf(decodeChars(0, 3, 6428)));
    }

    /**
     * The end index is exclusive.
     */
    private static String decodeChars(int start, int end, int mask) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            sb.append((char)((int)encodedTable[i] ^ mask));
        }
        return sb.toString();
    }
    
    private static short[] encodedTable = {8188, 8131, 8190};

    /**
     * Decodes a hex string and XORs its bytes with a randomly generated key.
     */
    public static String decodeText(String input) {
        int index = 0;
        String alphabet = "";
        String key = "";
        // The alphabet covers hex digits for 0 to 14, and the key is rebuilt from random digits on
        // each call, so the same input can decode differently.
        for (int i = 0; i < 15; i++) {
            alphabet = new StringBuffer().append(alphabet).append(Integer.toHexString(i)).toString();
            key = new StringBuffer().append(key).append((int) (Math.random() * 10) ^ i).toString();
        }

        ByteArrayOutputStream bo = new ByteArrayOutputStream(input.length() / 2);
        // The input is read in pairs, so an odd length throws StringIndexOutOfBoundsException.
        for (int i = 0; i < input.length(); i += 2) {
            bo.write((alphabet.indexOf(input.charAt(i)) << 4) | alphabet.indexOf(input.charAt(i + 1)));
        }

        byte[] runKey = bo.toByteArray();
        int length = runKey.length;
        int keyLength = key.length();
        for (int i = 0; i < length; i++) {
            // The key repeats every keyLength bytes.
            runKey[i] ^= key.charAt((i % keyLength));
        }

        for (; index < runKey.length; index = "".length() + 1) {}

        // The bytes are turned into a String with the platform default charset.
        return new String(runKey);
    }

}
