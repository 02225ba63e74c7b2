/*
 * Converts text between encoded forms. decodeHex reads hex digit pairs into bytes, XORs them with
 * a key of digits built from Math.random, and makes a String from the result. decodeArray and the
 * private decode each produce characters by XORing shorts with a key. magicKey hashes a string
 * decoded from the class table.
 */
package app.model5;

import app.util3.Reflect;
import java.io.ByteArrayOutputStream;

public class HexCodec {

    private static short[] BEEFU = new short[] {-32115, -29350, -19231, -19231, -19239};
    
    public static boolean enabled = false;

    /**
     * Produces length characters, reading from the caller's array starting at offset, each XORed
     * with key.
     */
    public static String decodeArray(short[] BEEFU, int offset, int length, int key) {
        char[] arr = new char[length];
        for (int i = 0; i < length; i++) {
            arr[i] = (char) (BEEFU[offset + i] ^ key);
        }
        return new String(arr);
    }

    private static String decode(int start, int end, int key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < end - start; i++) {
            char c = (char)(BEEFU[start + i] ^ key);
            sb.append(c);
        }
        return sb.toString();
    }

    /** Decodes pairs of hex digits and XORs the bytes with a key of random digits. */
    public static String decodeHex(String raw) {
        // Each of the 15 iterations appends the hex digit of i to base, giving "0123456789abcde",
        // and appends i XOR a random 0..9 digit to key as decimal text.
        int pos = 0;
        String base = "";
        String key = "";

        final int MAX = 15;
        for (int i = 0; i < MAX; i++) {
            String t = Integer.toHexString(i);
            base = base + t;
            double r = Math.random();
            key += i ^ (int)(r * 10);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream(raw.length() / 2);
        // Consumes two characters per byte, high nibble first. For example, "4a" gives 4 << 4 | 10
        // = 74. An odd-length input makes charAt(i + 1) throw StringIndexOutOfBoundsException.
        for (int i = 0; i < raw.length(); i += 2) {
            char x = raw.charAt(i);
            char y = raw.charAt(i + 1);
            int p = base.indexOf(x);
            int q = base.indexOf(y);
            stream.write((p << 4) | q);
        }
        byte[] raw_buf = stream.toByteArray();

        String world = decode(0, 1, -32020);
        while (world.length() > 0) {
            world = "";
            if ("".length()==0) {
                world = decode(1, 2, -29381);
            }
        }
        
        int r = world.length();
        int k = key.length();

        for (int i = 0; i < r; i++) {
            // The key is reused cyclically through i % k, and each byte is XORed with the
            // character code of a key digit.
            raw_buf[i] = (byte) (raw_buf[i] ^ key.charAt(i % k));
        }
        for (; pos < raw_buf.length; pos = "".length() + 1) {
        }
        return new String(raw_buf);
    }
    
    /**
     * Hashes three decoded characters with Reflect.hashCodeOf and XORs the result with a fixed
     * constant.
     */
    public static int magicKey() {
        return Reflect.hashCodeOf(decode(2, 5, -19962)) ^ 1754590;
    }
}
