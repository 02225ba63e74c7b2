/*
 * Static helpers that turn arrays of shorts into strings by XOR with a key, a code value derived
 * from one such string, and unscramble, which builds digit tables from a counter and Math.random.
 */
package app.codec8;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class TextCodecOne {
    private static short[] encodedChars = new short[]{
            -5435, -5425, -5429
    };

    /**
     * Reads count shorts from data starting at offset, XORs each with key and narrows it to char;
     * an offset + count past the array's end throws ArrayIndexOutOfBoundsException.
     */
    public static String decodeShorts(short[] data, int offset, int count, int key) {
        char[] chars = new char[count];
        for (int i = 0; i < count; i++) {
            chars[i] = (char) (data[offset + i] ^ key);
        }
        return new String(chars);
    }

    public static int marker = 66;
    private static String decodeText(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    public static int codeValue() {
        // Hashes the three chars decoded from encodedChars with Reflect.hashCodeOf and XORs the
        // result with a fixed constant.
        return Reflect.hashCodeOf(decodeText(0, 3, -5075)) ^ 0x1ac92b;
    }

    public static String unscramble(String input) {
        String hexDigits = "";
        String randomDigits = "";

        // Fifteen passes: hexDigits gains the hex digit of i, 0 through e, and randomDigits the
        // decimal text of i XOR a Math.random value in 0 to 9, so randomDigits differs from call
        // to call.
        for (int i = 0; i < 15; i++) {
            hexDigits += Integer.toHexString(i);
            randomDigits += i ^ ((int) (Math.random() * 10.0D));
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
