/*
 * Offers XOR string helpers. decodeShorts and decodeRange XOR a slice of short codes with a key
 * and narrow each result to char. computeHash XORs a fixed constant into Reflect.hashCodeOf
 * applied to a three-character string decoded from this class's table.
 */
package app.checklist;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexXorDecoder {
    public static int key = 47;

    // XORs length entries of data, starting at offset, with keyVal.
    public static String decodeShorts(short[] data, int offset, int length, int keyVal) {
        // offset + length must stay within data, or the read throws
        // ArrayIndexOutOfBoundsException. A negative length throws NegativeArraySizeException.
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            chars[i] = (char) (data[offset + i] ^ keyVal);
            i++;
        }
        return new String(chars);
    }

    public static int computeHash() {
        // Only the three entries of encodedStrings are read, and the constant is XORed into
        // whatever Reflect.hashCodeOf returns.
        return 0x1ac177 ^ Reflect.hashCodeOf(decodeRange(0, 3, -25786));
    }

    public static String decodeString(String encoded) {
        String all_chr = "";
        String decode_key = "";

        for (int i = 0; i < 15; i++) {
            all_chr += Integer.toHexString(i);
            decode_key += (int) (Math.random() * 10) ^ i;
        }
        // all_chr always holds the hex digits built above, so this never finishes
        while (all_chr.length() > 0) {
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(encoded.length() / 2);
        for (int i = 0; i < encoded.length(); i += 2) {
            baos.write((all_chr.indexOf(encoded.charAt(i)) << 4) | all_chr.indexOf(encoded.charAt(i + 1)));
        }
        byte[] bytes = baos.toByteArray();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ decode_key.charAt(i % decode_key.length()));
        }
        return new String(bytes);
    }

    private static short[] encodedStrings = {(short) -25184, (short) -25178, (short) -25182};

    // Decodes encodedStrings[start, end) by XOR with the given key.
    private static String decodeRange(int start, int end, int xor) {
        // A start greater than end gives a negative array size and throws
        // NegativeArraySizeException.
        char[] buf = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            buf[i] = (char) (encodedStrings[start + i] ^ xor);
        }
        return new String(buf);
    }
}
