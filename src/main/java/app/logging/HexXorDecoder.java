/*
 * Decodes strings from stored forms: decodeShorts and decodeChars XOR 16-bit values with a key
 * into characters. decode maps hexadecimal pairs to bytes and XORs each byte with a character of a
 * key string, cycling by index. keyValue XORs a constant with a hash of a decoded three-character
 * string.
 */
package app.logging;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexXorDecoder {
    public static int magic = 0x42;
    private static short[] data = {-4832, -4829, -4818};

    /**
     * Reads count entries from source at offset; the char cast keeps the low 16 bits of each XOR
     * result.
     */
    public static String decodeShorts(short[] source, int offset, int count, int key) {
        char[] chars = new char[count];
        for (int i = 0; i < count; ++i) {
            chars[i] = (char)(source[i + offset] ^ key);
        }
        return new String(chars);
    }

    private static String decodeChars(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(data[i + start] ^ key);
        }
        return new String(chars);
    }

    public static String decode(String s) {
        int start = 0;
        String digits = "";
        String key = "";
        for(int i=0; i<15; i++) {
            digits += Integer.toHexString(i);
            key += (i ^ (int)(Math.random() * 10));
        }
        // digits is never empty here, so this loop does not end
        while (digits.length() > 0) {
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream(s.length() / 2);
        for(int j=0; j<s.length(); j+=2) {
            int k = digits.indexOf(s.charAt(j)) << 4 | digits.indexOf(s.charAt(j + 1));
            stream.write(k);
        }
        byte[] bytes = stream.toByteArray();
        int length = bytes.length;
        int keyLength = key.length();
        // Every byte is XORed, with the key character chosen by index % keyLength, so the key
        // wraps around when the byte array is longer than it.
        for(int index=start; index<length; index++) {
            bytes[index] ^= key.charAt(index % keyLength);
        }
        return new String(bytes);
    }

    public static int keyValue() {
        // The constant is XORed with Reflect.hashCodeOf of all three table entries decoded with
        // the given key.
        int v = 0x1ac242 ^ Reflect.hashCodeOf(decodeChars(0, 3, -5178));
        return v;
    }
}
