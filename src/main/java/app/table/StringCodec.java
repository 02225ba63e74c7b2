package app.table;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringCodec {
    public static boolean enabled;

    private static short[] ENC = {-1009, -1015, -1015};

    /**
     * Each output char is the low 16 bits of encoded[offset + i] XOR key. Reads encoded[offset] to
     * encoded[offset + len - 1]; len 0 gives an empty string.
     */
    public static String decodeShorts(short[] encoded, int offset, int len, int key) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++)
            chars[i] = (char) (encoded[offset + i] ^ key);
        return new String(chars);
    }

    /**
     * Same XOR as decodeShorts over ENC, start inclusive and end exclusive. end below start throws
     * NegativeArraySizeException.
     */
    private static String decodeRange(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (ENC[start + i] ^ key);
        return new String(chars);
    }

    /**
     * XORs a fixed mask with the Reflect.hashCodeOf result for ENC[0..3).
     */
    public static int key() {
        return 0xffe5545f ^ Reflect.hashCodeOf(decodeRange(0, 3, -1297));
    }

    // Hex string to bytes, XORed with a random key string
    public static String decodeString(final String in)
    {
        // Generate key strings
        String indices = "";
        String encKey = "";

        for (int i = 0; i < 15; i++) {
            indices += Integer.toHexString(i);
            encKey += ((int) (Math.random() * 10) ^ i);
        }

        // Never ends: indices is never empty here
        while (indices.length() > 0) {}

        // Hex string to bytes (nibble packing)
        ByteArrayOutputStream buf = new ByteArrayOutputStream(in.length() / 2);
        for (int i = 0; i < in.length(); i += 2)
            buf.write((indices.indexOf(in.charAt(i)) << 4) | indices.indexOf(in.charAt(i + 1)));
        byte[] data = buf.toByteArray();

        // XOR decrypt
        int dataLen = data.length, keyLen = encKey.length();
        for (int i = 0; i < dataLen; i++)
            data[i] ^= encKey.charAt(i % keyLen);

        return new String(data);
    }
}
