/*
 * Static helpers: XOR short tables with a key to make strings, derive an int from a decoded name
 * via Reflect.hashCodeOf, and turn a hex string back into bytes XORed with a generated key. It can
 * also pass a value to an f0_2 target when a static check allows it.
 */
package app.sheet;

import androidx.appcompat.widget.f0_2;

import io.github.rosemoe.sora.widget.u6e5u6e1u6e0u6e2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringCodec {

    public static int seed=94;

    private static short [] encodedChars={16389,16385,16391};


    /**
     * Uses the same XOR scheme as decodeSlice but works on any table, with an offset and a length
     * instead of an end index.
     */
    public static String decodeChars(short []table, int offset, int len, int key) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (table[offset+i] ^ key);
        }
        return new String(chars);
    }

    private static String decodeSlice(int start, int end, int key) {
        char[] chars = new char[end-start];
        for (int i = 0; i < end-start; i++) {
            chars[i] = (char) (encodedChars[start+i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Result is Reflect.hashCodeOf of the decoded name, XORed with 0x1ab6f6.
     */
    public static int computeKey() {
        String decoded = StringCodec.decodeSlice(0, 3, 18150);
        return 0x1ab6f6 ^ Reflect.hashCodeOf(decoded);
    }

    public static String unscramble(String str) {
        // charMap ends up holding the hex digits 0 through e. Each keyChars entry is i XOR a
        // random digit from 0 to 9, appended as decimal text, so the key changes on every call.
        String charMap = "";
        String keyChars = "";
        for (int i = 0; i < 15; i++) {
            charMap = charMap + Integer.toHexString(i);
            keyChars = keyChars + (i ^ (int) (Math.random() * 10));
        }
        // Two hex digits make one byte, for example "3a" gives (3 << 4) | 10 = 58. The input
        // length must be even, or charAt(i + 1) throws.
        ByteArrayOutputStream out = new ByteArrayOutputStream(str.length() / 2);
        for (int i = 0; i < str.length(); i += 2) {
            out.write((charMap.indexOf(str.charAt(i)) << 4) | charMap.indexOf(str.charAt(i + 1)));
        }
        byte[] bytes = out.toByteArray();
        int len = bytes.length;
        int keyLen = keyChars.length();
        for (int i = 0; i < len; i++) {
            // XORs each byte with the code of a key character, cycling through the key; the key
            // holds only digits, whose codes are 48 to 57.
            bytes[i] = (byte) (bytes[i] ^ keyChars.charAt(i % keyLen));
        }
        // the index is set back to 1 on every pass
        for (int i = 0; i < bytes.length; i = "".length() + 1) {
        }
        // new String(bytes) decodes the bytes with the platform default charset.
        return new String(bytes);
    }

    public static void writeIfEnabled(Object target, Object obj) {
        // Passes obj on only when that static call returns a positive number. target must be an
        // f0_2 and obj a CharSequence, or the casts throw.
        if (u6e5u6e1u6e0u6e2._ۢ۠ۧۢ() > 0) {
            ((f0_2) target).p((CharSequence) obj);
        }
    }
}
