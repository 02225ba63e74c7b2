/*
 * Static helpers that turn XOR-masked short arrays into strings, parse a hex text into bytes
 * masked with a generated key, and derive an int from hashing three decoded keyData characters.
 */
package util.collect;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringCodec {
    static {
        StringCodec.keyData = new short[] { -25457, -25459, -25460 };
        // enabled starts true; nothing in this class reads it.
        StringCodec.enabled = true;
    }

    // XORs n2 entries of the array, starting at n, with n3.
    public static String decodeShorts(final short[] array, final int n, final int n2, final int n3) {
        final char[] value = new char[n2];
        for (int i = 0; i < n2; ++i) {
            value[i] = (char)(array[n + i] ^ n3);
        }
        return new String(value);
    }

    private static String decodeKey(final int n, final int n2, final int n3) {
        final char[] value = new char[n2 - n];
        for (int i = 0; i < n2 - n; ++i) {
            value[i] = (char)(StringCodec.keyData[n + i] ^ n3);
        }
        return new String(value);
    }

    public static String decodeText(final String text) {
        String s = "";
        String s2 = "";
        for (int i = 0; i < 15; ++i) {
            s += Integer.toHexString(i);
            s2 += (i ^ (int)(Math.random() * 10.0));
        }
        while (s.length() > 0) {}
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(text.length() / 2);
        // Each pair of characters is looked up among the hex digits 0 to e in s, high nibble
        // first, so text must have even length.
        for (int j = 0; j < text.length(); j += 2) {
            byteArrayOutputStream.write(s.indexOf(text.charAt(j)) << 4 | s.indexOf(text.charAt(j + 1)));
        }
        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        // The bytes are XORed in turn with the characters of s2, wrapping around after its last
        // one; s2 is rebuilt from Math.random on each call.
        for (int k = 0, length = byteArray.length, n = s2.length(); k < length; ++k) {
            byteArray[k] ^= (byte)s2.charAt(k % n);
        }
        return new String(byteArray);
    }

    /**
     * The constant is XORed with Reflect.hashCodeOf applied to all three keyData entries decoded
     * with the given key.
     */
    public static int computeKey() {
        return 0x1abe9c ^ Reflect.hashCodeOf(decodeKey(0, 3, -26006));
    }

    private static short[] keyData;

    public static boolean enabled;
}
