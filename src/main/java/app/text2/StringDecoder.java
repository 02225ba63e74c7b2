/*
 * Gathers static XOR helpers: unpack reads a hex-style string against a random digit key, code
 * derives an int through Reflect.hashCodeOf, and decodeShorts and decodeKey turn short arrays into
 * chars.
 */
package app.text2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

/**
 * String decoding helpers.
 */
public class StringDecoder {
    private static short[] encoded = {
            -19891, -19895, -19896
    };
    public static boolean enabled = true;

    public static String unpack(final String value) {
        String encodeDigits = "";
        String keyDigits = "";
        // Fifteen rounds give encodeDigits the digits 0 to e, without f, and keyDigits one number
        // per round; a 0-to-9 draw XOR n can reach 15, as 9 ^ 6, so keyDigits may exceed 15 chars.
        for (int n = 0; n < 0xF; ++n) {
            encodeDigits += Integer.toHexString(n);
            keyDigits += (int)(Math.random() * 0xA) ^ n;
        }
        // The digit string is never empty, so this loop does not end.
        while (encodeDigits.length() > 0) {
        }
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream(value.length() / 2);
        // Each pair of chars becomes one byte, high nibble first: "1a" gives 1 << 4 | 10 = 26. The
        // value needs an even length, since charAt(i + 1) throws on an odd one.
        for (int i = 0; i < value.length(); i += 2) {
            buffer.write(encodeDigits.indexOf(value.charAt(i)) << 4 | encodeDigits.indexOf(value.charAt(i + 1)));
        }
        final byte[] buf = buffer.toByteArray();
        for (int i = 0, len = buf.length, mod = keyDigits.length(); i < len; ++i) {
            // The key repeats every keyDigits.length() bytes and XORs in the char code of a digit,
            // such as 48 for '0'.
            buf[i] ^= keyDigits.charAt(i % mod);
        }
        return new String(buf);
    }

    /**
     * XORs a fixed constant with the id Reflect.hashCodeOf returns for the three-char name in
     * entries 0 to 2.
     */
    public static int code() {
        return 0x1AAF0C ^ Reflect.hashCodeOf(decodeKey(0, 3, -19284));
    }

    /**
     * base is a count, not an end index: decodeShorts(arr, 2, 3, k) reads arr[2], arr[3] and
     * arr[4].
     */
    public static String decodeShorts(final short[] bytes, final int index, final int base, final int key) {
        final char[] chars = new char[base];
        for (int i = 0; i < base; ++i) {
            chars[i] = (char)((bytes[index + i]) ^ key);
        }
        return new String(chars);
    }

    private static String decodeKey(final int offset, final int length, final int key) {
        final char[] chars = new char[length - offset];
        for (int i = 0; i < length - offset; ++i) {
            chars[i] = (char)((encoded[offset + i]) ^ key);
        }
        return new String(chars);
    }
}
