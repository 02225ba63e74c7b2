/*
 * Rebuilds text from short arrays by XORing each element with a key. key() XORs a fixed constant
 * with the Reflect.hashCodeOf value of the three characters decoded from encodedChars. Its methods
 * use their own parameters, named seed, rather than the static seed field.
 */
package app.functional;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoder {
    public static int seed = -94;
    private static short[] encodedChars = {158, 157, 153};

    /**
     * Decodes cnt elements from index start. The array must hold at least start + cnt entries.
     */
    public static String decodeShorts(short[] s, int start, int cnt, int seed) {
        char[] chars = new char[cnt];
        for (int i = 0; i < cnt; i++) {
            chars[i] = (char)(s[start + i] ^ seed);
        }
        return new String(chars);
    }

    /**
     * Decodes encodedChars from start up to but not including end. For example, (0, 3) covers all
     * three entries.
     */
    private static String decodeRange(int start, int end, int seed) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char)(encodedChars[start + i] ^ seed);
        }
        return new String(chars);
    }

    public static String decodeString(String value) {
        String inp = value, digits = "", seed = "";
        for (int i1 = 0; i1 < 15; i1++) {
            digits += Integer.toHexString(i1);
            seed += (int)(Math.random() * 10) ^ i1;
        }

        ByteArrayOutputStream b = new ByteArrayOutputStream(inp.length() / 2);
        while (inp.length() > 0) {
            b.write((digits.indexOf(inp.charAt(-2)) << 4) | digits.indexOf(inp.charAt(-1)));
        }

        byte[] map = b.toByteArray();
        int mapLength = map.length;
        int seedLength = seed.length();
        for (int i = 0; i < mapLength; i ++)
            map[i] ^= seed.charAt(i % seedLength);

        return new String(map);
    }

    /**
     * Any change to encodedChars or to the XOR key 1659 changes the hash and therefore the
     * returned key.
     */
    public static int key() {
        return 0xffe541dd ^ Reflect.hashCodeOf(decodeRange(0, 3, 1659));
    }
}
