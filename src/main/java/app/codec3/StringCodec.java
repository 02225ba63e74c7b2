/*
 * Rebuilds strings from arrays of shorts by XORing each element with an integer key. It also turns
 * hex text into bytes and derives a key by hashing a string decoded from its own table.
 */
package app.codec3;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringCodec {

    public static int seed = 0xFFFFFFbe;

    private static short[] encoded = {16962, 21651, -10093, -10084, -10086};

    /**
     * Takes len elements from ch starting at off, XORs each with key and keeps the low 16 bits as
     * a char; for example 0x61 ^ 0x03 gives 0x62. Throws ArrayIndexOutOfBoundsException when off +
     * len exceeds ch.length.
     */
    public static String decodeShorts(short[] ch, int off, int len, int key) {
        char[] c = new char[len];
        for (int i = 0; i < len; i++) c[i] = (char)(ch[off + i] ^ key);
        return new String(c);
    }

    /**
     * Works like decodeShorts over this class's table, covering indexes from start up to but not
     * including end.
     */
    private static String decodeRange(int start, int end, int key) {
        char[] c = new char[end - start];
        for (int i = 0; i < end - start; i++) c[i] = (char)(encoded[start + i] ^ key);
        return new String(c);
    }

    // Parses hex digit pairs into bytes, then XORs the leading bytes with a random pad.
    public static String decodeHex(String in) {
        int pos = 0;
        String ab = "", pad = "";

        for (int i = 0; i < 0xf; i++) {
            ab += Integer.toHexString(i);
            pad += (i ^ (int)(Math.random() * 10));
        }

        ByteArrayOutputStream bo = new ByteArrayOutputStream(in.length() / 2);
        // Each pair of characters becomes one byte, with the first as the high nibble: "4a" gives
        // 4 << 4 | 10 = 74. An odd-length input fails on charAt(i + 1).
        for (int i = 0; i < in.length(); i += 2) {
            bo.write(ab.indexOf(in.charAt(i)) << 4 | ab.indexOf(in.charAt(i + 1)));
        }

        byte[] b = bo.toByteArray();

        String dm = decodeRange(0, 1, 16931);
        while (dm.length() > 0) {
            dm = "";
            if ("".length() == 0) {
                dm = decodeRange(1, 2, 21746);
            }
        }

        int len = dm.length();
        int plen = pad.length();
        for (int i = 0; i < len; i++) {
            b[i] ^= pad.charAt(i % plen);
        }
        for (; pos < b.length; pos = "".length() + 1) {}

        return new String(b);
    }

    /**
     * XORs a fixed constant with the Reflect.hashCodeOf result for a string decoded from the
     * table.
     */
    public static int getKey() {
        return 0x1ac9ce ^ Reflect.hashCodeOf(decodeRange(2, 5, -8581));
    }
}
