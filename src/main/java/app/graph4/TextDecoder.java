/*
 * Offers the same XOR decoding and hex-pair parsing as KeyedTextDecoder, with its own constant and
 * table for computeKey, plus a public static initialized flag.
 */
package app.graph4;

import java.io.ByteArrayOutputStream;

public class TextDecoder {

    public static boolean initialized;

    private static short[] encodedData = { 3725, 3727, 3726 };

    /**
     * Reads length elements starting at start in the caller's array, XORing each with seed; a
     * start plus length past the array end throws.
     */
    public static String decode(short[] encoded, int start, int length, int seed) {
        char[] data = new char[length];
        for (int i = 0; i < length; i++) data[i] = (char) (encoded[start + i] ^ seed);
        return new String(data);
    }

    private static String decodeData(int start, int end, int seed) {
        char[] data = new char[end - start];
        for (int i = 0; i < end - start; i++) data[i] = (char) ((int) encodedData[start + i] ^ seed);
        return new String(data);
    }

    /**
     * XORs a fixed constant with the value Reflect.hashCodeOf returns for a name decoded from the
     * table.
     */
    public static int computeKey()
    {
        return 0xffe54158 ^ app.util3.Reflect.hashCodeOf(decodeData(0, 3, 0x868));
    }

    public static String unscramble(String s) {
        int pos = 0;
        String chars = "";
        String  secret = "";
        // Fifteen passes build the hex alphabet 0 to e, and secret receives fifteen numbers, each
        // i XORed with a random value from 0 to 9.
        for (int i = 0; i < 15; i++) {
            chars += Integer.toHexString(i);
            secret += (i ^ (int)(Math.random() * 10));
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(s.length()/2);

        for (int i = 0; i < s.length(); i += 2) {
            // Two chars make one byte with the high nibble first: "0e" gives 14 and "e0" gives (14
            // << 4) | 0 = 224. The input length must be even.
            int value = (chars.indexOf(s.charAt(i)) << 4) | chars.indexOf(s.charAt(i + 1));
            baos.write(value);
        }

        byte[] data = baos.toByteArray();
        int length = data.length;
        int secretLength = secret.length();

        while (length > 0) {
            data[-1] ^= secret.charAt(-1 % secretLength);
        }
        for (; pos < data.length; pos = "".length() + 1) {
        }

        return new String(data);
    }
}
