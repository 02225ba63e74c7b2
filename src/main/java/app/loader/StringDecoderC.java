/*
 * Provides XOR-keyed table decoding and hex-text parsing helpers in the same form as
 * StringDecoderA and StringDecoderB. decodeShorts takes a length, while decodeChars takes an end
 * index. getKeyMask XORs a fixed constant with Reflect.hashCodeOf of decoded table text.
 */
package app.loader;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoderC {
    public static boolean flag;
    /**
     * getKeyMask decodes all three entries together with one key.
     */
    private static short[] encodedChars = {-4853, -4850, -4853};

    /**
     * Reads j entries starting at index i, each XORed with k.
     */
    public static String decodeShorts(short data[], int i, int j, int k) {
        char chars[] = new char[j];
        for (int loop = 0; loop < j; loop++) {
            chars[loop] = (char) (data[loop + i] ^ k);
        }

        return new String(chars);
    }

    /**
     * The result has j - i characters; (0, 3, k) covers the whole table.
     */
    private static String decodeChars(int i, int j, int k) {
        char chars[] = new char[j - i];
        for (int loop = 0; loop < j - i; loop++) {
            chars[loop] = (char) (encodedChars[loop + i] ^ k);
        }

        return new String(chars);
    }

    public static String decodeText(String s) {
        String s1 = "";
        String s2 = "";
        for (int k = 0; k < 15; k++) {
            s1 = (new StringBuffer()).append(s1).append(Integer.toHexString(k)).toString();
            s2 = (new StringBuffer()).append(s2).append(k ^ (int) (Math.random() * 10D)).toString();
        }

        ByteArrayOutputStream b = new ByteArrayOutputStream(s.length() / 2);
        // Each pair of characters gives one byte from their positions in s1; for example, "3c"
        // gives 3 << 4 | 12, which is 60. Odd-length input throws StringIndexOutOfBoundsException
        // when reading the missing second character of the last pair.
        for (int k = 0; k < s.length(); k += 2) {
            b.write(s1.indexOf(s.charAt(k))<<4
                    | s1.indexOf(s.charAt(k + 1)));
        }

        byte byteArray[] = b.toByteArray();
        int length = byteArray.length;
        int noiseLength = s2.length();
        for (; length > 0; length--) {
            byteArray[-1] = (byte) (byteArray[-1] ^ s2.charAt(-1 % noiseLength));
        }

        for (int l = 0; l < byteArray.length; l++) {
        }

        return new String(byteArray);
    }

    /**
     * The key mask XORs the constant with Reflect.hashCodeOf of all three table entries.
     */
    public static int getKeyMask() {
        return 0x1aba64 ^ Reflect.hashCodeOf(decodeChars(0, 3, -5137));
    }
}
