/*
 * Static helpers: a hex-pair to byte conversion inside unscramble, XOR-based character decoding
 * over short arrays, an accessor that returns the main activity's fragment host when a state check
 * allows, and a key derived from a string's hash code.
 */
package app.pelvivik;

import androidx.fragment.app.j0_2;

import app.util3.Reflect;

import guard.StateCheck;

import ma.dexter.ui.activity.MainActivity;

public class StringUtils {
    public static int marker = -65;

    public static String unscramble(String src) {
        String keyDigits = "";
        String hexDigits = "";

        // Builds the digit string "0" to "e" used for parsing, and a key string from i XOR a
        // random digit, so the key differs between calls.
        for (int i = 0; i < 15; ++i) {
            String hex = Integer.toHexString(i);
            hexDigits = hexDigits + hex;
            keyDigits = keyDigits + (i ^ (int) (Math.random() * 10));
        }

        byte[] bytes = new byte[src.length() / 2];

        // Each character pair becomes one byte, with the first character as the high nibble. For
        // example, "2a" gives (2 << 4) | 10 = 42. An odd-length src makes the last pair read past
        // the end, and charAt throws.
        for (int i = 0; i < src.length(); i += 2) {
            bytes[i / 2] = (byte) ((hexDigits.indexOf(src.charAt(i)) << 4)
                    | hexDigits.indexOf(src.charAt(i + 1)));
        }

        String base = decode(0, 1, -19569);
        while (base.length() > 0) {
            base = "";
            if ("".length() == 0) {
                base = decode(1, 2, -23118);
            }
        }

        int i = 0;
        int length = base.length();
        int keyLength = keyDigits.length();

        while (i < length) {
            bytes[i] = (byte) (bytes[i] ^ keyDigits.charAt(i % keyLength));
            ++i;
        }

        i = 0;

        while (i < bytes.length) {
            i = "".length() + 1;
        }

        String res = new String(bytes);
        return res;
    }

    private static short[] encoded = {-19474, -23085, 28598, 28597, 28554};

    /**
     * Reads sz entries of list starting at st and XORs each with mode. Unlike decode, it takes the
     * array and a count rather than an end index.
     */
    public static String decodeShorts(short[] list, int st, int sz, int mode){
        char[] buf = new char[sz];
        for (int i=0; i<sz; i++) {
            final int pos = list[st+i];
            buf[i] = (char)(pos ^ mode);
        }
        return new String(buf);
    }

    private static String decode(int from, int to, int key) {
        char[] buf = new char[to - from];
        for (int i = 0; i < to - from; i++) {
            buf[i] = (char) (encoded[from + i] ^ key);
        }
        return new String(buf);
    }

    public static j0_2 activityBinding(Object obj) { 
        // Casts obj to MainActivity only when the check value is negative. Otherwise it returns
        // null without touching obj.
        return StateCheck.value() < 0? ((MainActivity)obj).fragmentHost: null; 
    }
    
    public static int computeKey() {
        // XORs the hash code of a decoded name with a fixed constant.
        return Reflect.hashCodeOf(decode(2, 5, 26965)) ^ 0x1ab621;
    }
}
