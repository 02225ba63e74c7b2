/*
 * Decodes encoded text and offers small list and key helpers. decodeText builds a hex digit
 * alphabet and a random digit key, turns the input into bytes, XORs them with the key and returns
 * a String. An empty input skips the byte loop and gives "". addWhenNegative adds to a list only
 * while Strings.currentState() is negative, and magicKey hashes decoded characters.
 */
package app.model5;

import app.util3.Reflect;
import app.util7.Strings;
import java.io.ByteArrayOutputStream;

public class TextCodec {

    private static short[] BEEFU = new short[] {7739, 7683, 7680};
    
    public static boolean enabled = true;

    /**
     * Produces length characters from the caller's array starting at offset, each XORed with key.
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

    /** XORs the decoded bytes with a key of random digits; any non-empty input fails on the negative index. */
    public static String decodeText(String raw) {
        int pos = 0;
        String base = "";
        String key = "";

        // Each of the 15 iterations adds the hex digit of i to base and the decimal text of i XOR
        // a random 0..9 digit to key.
        final int MAX = 15;
        for (int i = 0; i < MAX; i++) {
            String t = Integer.toHexString(i);
            base = base + t;
            double r = Math.random();
            key += i ^ (int)(r * 10);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream(raw.length() / 2);
        while (raw.length() > 0) {
            stream.write(base.indexOf(raw.charAt(-2)) << 4 | base.indexOf(raw.charAt(-1)));
        }
        byte[] raw_buf = stream.toByteArray();

        int r = raw_buf.length;
        int k = key.length();

        // Each byte is XORed with the key digit at pos % k, so the key repeats when there are more
        // bytes than key characters.
        for (; pos < r; pos++) {
            raw_buf[pos] = (byte) (raw_buf[pos] ^ key.charAt(pos % k));
        }
        return new String(raw_buf);
    }
    
    /**
     * Adds item only when Strings.currentState() is below zero and then returns List.add's result;
     * otherwise it returns false without touching the list. A non-List first argument throws
     * ClassCastException on that path.
     */
    public static boolean addWhenNegative(Object list, Object item) {
        return (Strings.currentState()) < 0 ?
                ((java.util.List) list).add(item) : false;
    }
    
    public static int magicKey() {
        // Hashes three decoded characters with Reflect.hashCodeOf and XORs the result with a fixed
        // constant.
        return Reflect.hashCodeOf(decode(0, 3, 6372)) ^ 1746918;
    }
}
