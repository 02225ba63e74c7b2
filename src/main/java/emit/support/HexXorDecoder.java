/*
 * Static helpers of the same shape as DeviceInfo: XOR decoders over a short table, a key built
 * from Reflect.hashCodeOf, and a hex-pair decode routine that then XORs the result with random
 * digits. value is a public mutable field set to 27 and is not read in this file.
 */
package emit.support;

import app.util3.Reflect;

public class HexXorDecoder {

    public static int value = 27;

    private static short[] encodedChars = {
            9566,
            9565,
            9567
    };

    /**
     * offset + len must lie within encoded; each entry is XORed with key and cut to a char.
     */
    public static String decodeShorts(short[] encoded, int offset, int len, int key) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (encoded[offset + i] ^ key);
        }
        return new String(chars);
    }

    private static String decodeRange(int start, int end, int key) {
        char[] chars = new char[end - start];

        for (int i = 0; i < (end - start); i++) {
            chars[i] = (char) ((int) encodedChars[start + i] ^ key);
        }

        return new String(chars);
    }

    public static int key() {
        // The key is built from the first three entries of encodedChars, passed through
        // Reflect.hashCodeOf, then XORed with a fixed constant.
        String keyPart0 = decodeRange(0, 3, 9146);
        int keyPart1 = Reflect.hashCodeOf(keyPart0);
        // Changing the table entries, the XOR key or this constant changes the returned key.
        return 0xffe54507 ^ keyPart1;
    }

    public static String decode(String s) {
        String ret = "";
        String seq = "";
        for(int i = 0; i < 15; i++)
        {
            // ret holds the digits 0 through e, used to look up nibble values; seq collects random
            // digits, sometimes two per step, so its length is at least 15.
            ret += Integer.toHexString(i);
            seq += (int) (Math.random() * 10) ^ i;
        }

        java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream(s.length() / 2);
        int v;
        // Negative indexes: any non-empty input throws here
        while( s.length() > 0)
        {
            v = ret.indexOf(s.charAt(-2)) << 4 | ret.indexOf(s.charAt(-1));
            bo.write(v);
        }
        byte b[] = bo.toByteArray();
        // Byte i is XORed with the character at i % l2, so the seq digits repeat cyclically across
        // the output.
        for (int i = 0, len = b.length, l2 = seq.length(); i < len; i++)
            b[i] ^= seq.charAt(i % l2);
        // The bytes are turned into text with the platform default charset.
        return new String(b);
    }

}
