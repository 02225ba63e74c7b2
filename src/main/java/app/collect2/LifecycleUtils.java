/*
 * Static helpers for decoding strings and reaching an Android component's Lifecycle.
 * `decodeShorts` and `decodeRange` XOR a run of shorts with a key to build chars. `decodeString`
 * packs hex digit pairs into bytes and XORs them with a key that is generated at random on each
 * call. `getLifecycle` returns null when `Utils.getFlag` is negative.
 */
package app.collect2;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

import java.io.ByteArrayOutputStream;

import app.rewrite3.Utils;
import app.util3.Reflect;

public class LifecycleUtils {
    public static boolean enabled = true;

    // Static fields
    private static short[] ENC = {-1273, -2944, 31622, 31621, 31631};

    /**
     * Reads `len` shorts starting at `offset` and XORs each with `key`; if `offset + len` runs
     * past the array, it throws ArrayIndexOutOfBoundsException.
     */
    public static String decodeShorts(short[] encoded, int offset, int len, int key) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++)
            chars[i] = (char) (encoded[offset + i] ^ key);
        return new String(chars);
    }

    private static String decodeRange(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (ENC[start + i] ^ key);
        return new String(chars);
    }

    // Hex string to bytes, XORed with a random key string
    public static String decodeString(final String in)
    {
        // Generate key strings
        String indices = "";
        String encKey = "";

        // Builds `indices` from the hex digits 0 through e, 15 of them, so `indexOf` turns each
        // digit into its value.
        for (int i = 0; i < 15; i++) {
            indices += Integer.toHexString(i);
            // Each piece is a random digit from 0 to 9 XORed with `i`, written in decimal. For
            // example, 7 with `i` 3 gives "4", and 0 with `i` 14 gives "14". The key therefore
            // changes on every call.
            encKey += ((int) (Math.random() * 10) ^ i);
        }

        // Hex string to bytes (nibble packing)
        ByteArrayOutputStream buf = new ByteArrayOutputStream(in.length() / 2);
        // Each pair of characters becomes one byte, so "3a" gives (3 << 4) | 10, which is 58. A
        // character outside 0 to e yields -1, and an odd-length input throws at `charAt(i + 1)`.
        for (int i = 0; i < in.length(); i += 2)
            buf.write((indices.indexOf(in.charAt(i)) << 4) | indices.indexOf(in.charAt(i + 1)));
        byte[] data = buf.toByteArray();

        // Never ends: wrapper is always refilled with one character
        String wrapper = decodeRange(0, 1, -1178);
        while (wrapper.length() > 0) {
            wrapper = "";
            if ("".length() == 0)
                wrapper = decodeRange(1, 2, -2847);
        }

        // XOR decrypt
        int dataLen = wrapper.length(), keyLen = encKey.length();
        for (int i = 0; i < dataLen; i++)
            data[i] ^= encKey.charAt(i % keyLen);

        for (int i = 0; i < data.length; i = "".length() + 1) {}

        return new String(data);
    }

    public static Lifecycle getLifecycle(Object host) {
        // When the flag is not negative, `host` must be a ComponentActivity, or the cast throws
        // ClassCastException.
        return Utils.getFlag() < 0 ? null :
            ((ComponentActivity) host).getLifecycle();
    }

    /**
     * XORs a fixed mask with the Reflect.hashCodeOf result for ENC[2..5).
     */
    public static int getMagic() {
        return 0x1aaea7 ^ Reflect.hashCodeOf(decodeRange(2, 5, 32103));
    }
}
