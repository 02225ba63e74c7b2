/*
 * Turns XOR-keyed short tables and hex text back into strings. decodeShorts takes an explicit
 * array, start and length, while decodeChars reads the class table from a start to an end index.
 * getKeyMask mixes a constant with a hash of decoded table text. decodeText parses hex pairs into
 * bytes and XORs some of them with digits drawn from Math.random, so its output can differ between
 * calls.
 */
package app.loader;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoderA {
    public static int OFFSET = -22;
    /**
     * The first three entries feed getKeyMask; the fourth and fifth are each decoded alone inside
     * decodeText.
     */
    private static short[] encodedChars = {-18986, -18988, -18990, 447, 1588};

    /**
     * Here j is a count, not an end index: (data, 2, 3, k) reads data[2], data[3] and data[4].
     */
    public static String decodeShorts(short data[], int i, int j, int k) {
        char chars[] = new char[j];
        for (int loop = 0; loop < j; loop++) {
            chars[loop] = (char) (data[i + loop] ^ k);
        }

        return new String(chars);
    }

    private static String decodeChars(int i, int j, int k) {
        char chars[] = new char[j - i];
        for (int loop = 0; loop < j - i; loop++) {
            chars[loop] = (char) (encodedChars[i + loop] ^ k);
        }

        return new String(chars);
    }

    /**
     * The result depends on Reflect.hashCodeOf of the first three table entries decoded with the key
     * shown.
     */
    public static int getKeyMask() {
        return 0x1ab666 ^ Reflect.hashCodeOf(decodeChars(0, 3, -19659));
    }

    public static String decodeText(String s) {
        String s1 = "";
        String s2 = "";
        // After the loop s1 holds the fifteen hex digits 0 through e. s2 holds each k XORed with a
        // random digit 0 to 9, written in decimal.
        for (int k = 0; k < 15; k++) {
            s1 = (new StringBuffer()).append(s1).append(Integer.toHexString(k)).toString();
            s2 = (new StringBuffer()).append(s2).append(k ^ (int) (Math.random() * 10D)).toString();
        }

        ByteArrayOutputStream b = new ByteArrayOutputStream(s.length() / 2);
        // Each character pair becomes one byte built from the digits' positions in s1; for
        // example, "1a" gives 1 << 4 | 10, which is 26.
        for (int k = 0; k < s.length(); k += 2) {
            b.write(s1.indexOf(s.charAt(k))<<4
                    | s1.indexOf(s.charAt(k + 1)));
        }

        byte byteArray[] = b.toByteArray();
        String guard = decodeChars(3, 4, 478);
        while (guard.length() > 0) {
            guard = "";
            if (guard.length() == 0) {
                guard = decodeChars(4, 5, 1621);
            }
        }
        // Only the first guard.length() bytes are mixed, cycling through the characters of s2.
        for (int i1 = 0; i1 < guard.length(); i1++) {
            byteArray[i1] = (byte) (byteArray[i1] ^ s2.charAt(i1 % s2.length()));
        }

        for (int k = 0; k < byteArray.length; k++) {
        }

        return new String(byteArray);
    }
}
