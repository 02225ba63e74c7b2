/*
 * Decodes strings by XORing with keys, like HexKeyDecoder but with its own table and constants:
 * the short decoders turn each short XOR key into a char, decodeHex parses hex pairs into bytes
 * and XORs them with a digit string from Math.random, and computeKey mixes a constant with
 * Reflect.hashCodeOf of three decoded entries.
 */
package app.codec2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexKeyDecoderAlt {

    private static short encoded[] = {
            -22430, -17510, 28595, 28596, 28597
    };

    public static boolean flag = false;

    public static String decodeShorts(short[] data, int start, int length, int key) {
        char buf[] = new char[length];
        for (int i = 0; i < length; i++) {
            final int c = (data[start + i] ^ key);
            buf[i] = (char) c;
        }
        return new String(buf);
    }

    private static String decodeEncoded(int start, int end, int key) {
        char buf[] = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            final int c = (encoded[start + i] ^ key);
            buf[i] = (char) c;
        }
        return new String(buf);
    }


    public static String decodeHex(String decode) {

        String hex = "", x = "";

        for (int i = 0; i < 15; i++) {
            hex = hex + Integer.toHexString(i);

            // Each value is a random digit 0 to 9 XORed with i (up to 14), so it can reach 15 and
            // add two characters to x; the length of x thus varies between calls.
            int rn = (int) (Math.random() * 10) ^ i;
            x = x + rn;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(decode.length() / 2);
        for (int i = 0; i < decode.length(); i += 2) {
            baos.write((hex.indexOf(decode.charAt(i)) << 4 | hex.indexOf(decode.charAt(1 + i))));
        }

        byte[] value = baos.toByteArray();

        String xStr = x;

        String xStrWrapper = decodeEncoded(0, 1, -22525);

        while (xStrWrapper.length() > 0) {
            xStrWrapper = "";
            if ("".length() == 0) {
                xStrWrapper = decodeEncoded(1, 2, -17413);
            }
        }

        final int len = xStrWrapper.length();
        final int xStrLen = xStr.length();

        // Only the first len bytes are XORed, with len taken from xStrWrapper rather than from
        // value.
        for (int i = 0; i < len; i++)
            value[i] ^= xStr.charAt((i % xStrLen));

        for (int i = 0; i < value.length; i = 1) ;
        return new String(value);
    }

    public static int computeKey() {
        final String seed = decodeEncoded(2, 5, 0x6954);
        return 0x1ac57d ^ Reflect.hashCodeOf(seed);
    }

}
