/*
 * Static helpers that decode short arrays into strings by XOR with a key, derive a code value from
 * one decoded string, and build digit tables in unscramble from a counter and Math.random.
 */
package app.codec8;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class TextCodecTwo {
    private static short[] encodedChars = new short[]{
            -5885, -5887, -5830
    };

    /**
     * Each of count shorts from data, starting at offset, is XORed with key and narrowed to a
     * char; reading past the array's end throws ArrayIndexOutOfBoundsException.
     */
    public static String decodeShorts(short[] data, int offset, int count, int key) {
        char[] chars = new char[count];
        for (int i = 0; i < count; i++) {
            chars[i] = (char) (data[offset + i] ^ key);
        }
        return new String(chars);
    }

    public static boolean initialized = false;
    private static String decodeText(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    public static int codeValue() {
        // The three decoded chars are hashed by Reflect.hashCodeOf and the hash is XORed with a
        // fixed constant.
        return Reflect.hashCodeOf(decodeText(0, 3, -4123)) ^ 0x1ac1b1;
    }


    public static String unscramble(String input) {
        String hexDigits = "";
        String randomDigits = "";

        // hexDigits collects the hex digits 0 through e, one per pass, while randomDigits collects
        // the decimal text of i XOR a random 0 to 9, so it changes on each call.
        for (int i = 0; i < 15; i++) {
            hexDigits += Integer.toHexString(i);
            randomDigits += i ^ ((int) (Math.random() * 10));
        }

        // hexDigits is never empty here, so this loop does not end
        while (hexDigits.length() > 0) {
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(input.length() / 2);

        for (int j = 0; j < input.length(); j += 2) {
            baos.write((hexDigits.indexOf(input.charAt(j)) << 4) | (hexDigits.indexOf(input.charAt(j + 1))));
        }

        byte[] bytes = baos.toByteArray();
        int keyLen = bytes.length;
        int randLen = randomDigits.length();

        for (int i = 0; i < keyLen; i++) {
            bytes[i] = (byte) (bytes[i] ^ randomDigits.charAt(i % randLen));
        }

        return new String(bytes);
    }
}
