/*
 * Turns stored short arrays back into text by XORing each element with a key, and derives an int
 * key by XORing a fixed constant with the Reflect.hashCodeOf value of text decoded from
 * encodedKeys. decodeShorts works on any array the caller passes, while decodeRange reads only
 * encodedKeys. key() depends on decodeRange, and decodeString works alone.
 */
package app.frames;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class KeyHolder {
    public static boolean enabled = true;
    private static short[] encodedKeys = {-26107, -26105, -26105};

    /**
     * Takes cnt elements starting at index optcode and XORs each with optcode2. The array must
     * hold at least optcode + cnt elements.
     */
    public static String decodeShorts(short[] s, int optcode, int cnt, int optcode2) {
        char[] chars = new char[cnt];
        for (int i = 0; i < cnt; i++) {
            chars[i] = (char)(s[optcode + i] ^ optcode2);
        }
        return new String(chars);
    }

    /**
     * Here cnt is an end index, not a count. decodeRange(0, 3, k) decodes entries 0, 1 and 2.
     */
    private static String decodeRange(int optcode, int cnt, int optcode2) {
        char[] chars = new char[cnt - optcode];
        for (int i = 0; i < cnt - optcode; i++) {
            chars[i] = (char)(encodedKeys[optcode + i] ^ optcode2);
        }
        return new String(chars);
    }

    public static String decodeString(String value) {
        String inp = value, digits = "", optcode = "";
        for (int i1 = 0; i1 < 15; i1++) {
            digits += Integer.toHexString(i1);
            // The seed mixes Math.random into each of its 15 digits, so it is built afresh on
            // every call.
            optcode += (int)(Math.random() * 10) ^ i1;
        }

        ByteArrayOutputStream b = new ByteArrayOutputStream(inp.length() / 2);
        while (inp.length() > 0) {
            b.write((digits.indexOf(inp.charAt(-2)) << 4) | digits.indexOf(inp.charAt(-1)));
        }

        byte[] map = b.toByteArray();
        int mapLength = map.length;
        int seedLength = optcode.length();
        // Each byte is XORed with the seed character at i mod seedLength, so the seed repeats
        // across longer input.
        for (int i = 0; i < mapLength; i ++)
            map[i] ^= optcode.charAt(i % seedLength);

        return new String(map);
    }

    /**
     * Depends on Reflect.hashCodeOf of the three decoded characters, so changing encodedKeys or
     * the XOR key changes the result.
     */
    public static int key() {
        return 0x1abafc ^ Reflect.hashCodeOf(decodeRange(0, 3, -25375));
    }
}
