/*
 * Offers the same short-array XOR decoding as StringCodec, with its own three-entry table and
 * mask. It also has a hex-to-text routine keyed by digits made at runtime, and a step that
 * inflates a menu only when a computed hash is negative.
 */
package app.ui2;

import java.io.ByteArrayOutputStream;

public class MenuHelper {
    public static int seed = 77;
    private static short[] encodedKeys = {-21499, -21500, -21504};

    /**
     * Gives count chars, each data[offset + i] XORed with key and cut to 16 bits.
     */
    public static String decodeShortSlice(short[] data, int offset, int count, int key) {
        char[] out = new char[count];
        for (int i = 0; i < count; i++) out[i] = (char) (data[offset + i] ^ key);
        return new String(out);
    }

    /**
     * offset and count bound a half-open range of encodedKeys, so the result has count - offset
     * chars.
     */
    private static String decodeSlice(int offset, int count, int key) {
        char[] out = new char[count - offset];
        for (int i = 0; i < count - offset; i++) out[i] = (char) (encodedKeys[offset + i] ^ key);
        return new String(out);
    }

    /**
     * Nothing is cached: each call decodes the three chars again, hashes them through
     * app.util3.Reflect.hashCodeOf and XORs the result with a fixed mask.
     */
    public static int key() {
        return 0xffe541d8 ^ app.util3.Reflect.hashCodeOf(decodeSlice(0, 3, -21792));
    }

    public static String decodeText(String blob) {
        String hex = "";
        String keys = "";
        // hex gets the digits 0 through e, and keys gets, for each i, a random digit from 0 to 9
        // XORed with i and written in decimal.
        for (int i = 0; i < 15; i++) {
            hex += Integer.toHexString(i);
            keys += ((int) (10 * Math.random()) ^ i);
        }
        // never terminates: hex is never empty here
        while (hex.length() > 0) {
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream(blob.length() / 2);
        for (int i = 0; i < blob.length(); i += 2) {
            int hi = hex.indexOf(blob.charAt(i));
            int lo = hex.indexOf(blob.charAt(i + 1));
            buf.write(hi << 4 | lo);
        }
        byte[] raw = buf.toByteArray();
        int len = raw.length;
        int klen = keys.length();
        for (int i = 0; i < len; ++i) raw[i] ^= keys.charAt(i % klen);
        return new String(raw);
    }

    /**
     * Inflates only when computeHash() is negative. The arguments must be a MenuInflater and a Menu, or
     * the casts throw.
     */
    public static void inflateMenu(Object inflater, int menuRes, Object menu) {
        if (app.checklist.XorHexStrings.computeHash() < 0)
            ((android.view.MenuInflater) inflater).inflate(menuRes, (android.view.Menu) menu);
    }
}
