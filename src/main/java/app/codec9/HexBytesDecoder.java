/*
 * Turns strings back from stored forms: decodeShorts and decodeChars XOR each 16-bit value with a
 * key and read the results as characters. decode reads hexadecimal digit pairs into bytes, XORs
 * bytes with characters of a key string and builds a String from them. keyValue combines a fixed
 * constant with a hash of a short decoded string.
 */
package app.codec9;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexBytesDecoder {
    public static int magic = 0x56;
    private static short[] data = {9143, 14400, -29949, -29950, -29950};

    /**
     * Reads count values from source starting at offset, so offset + count must stay within
     * source. Only the low 16 bits survive the char cast: 0x0043 with key 0x0002 gives 0x0041.
     */
    public static String decodeShorts(short[] source, int offset, int count, int key) {
        char[] chars = new char[count];
        for (int i = 0; i < count; ++i) {
            chars[i] = (char)(source[i + offset] ^ key);
        }
        return new String(chars);
    }

    /**
     * Same XOR as decodeShorts, applied to this class's own table over the half-open range start
     * to end.
     */
    private static String decodeChars(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(data[i + start] ^ key);
        }
        return new String(chars);
    }

    public static String decode(String s) {
        int index = 0;
        String digits = "";
        String key = "";
        for(int i=0; i<15; i++) {
            digits += Integer.toHexString(i);
            key += (i ^ (int)(Math.random() * 10));
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream(s.length() / 2);
        for(int j=0; j<s.length(); j+=2) {
            // Two characters make one byte. For "3a", '3' sits at index 3 and 'a' at 10, so (3 <<
            // 4) | 10 = 58. An odd-length input makes charAt(j + 1) throw.
            int k = digits.indexOf(s.charAt(j)) << 4 | digits.indexOf(s.charAt(j + 1));
            stream.write(k);
        }
        byte[] bytes = stream.toByteArray();
        String pad = decodeChars(0, 1, 9174);
        // pad is refilled on every pass, so this loop does not end
        while (pad.length() > 0) {
            pad = "";
            if ("".length() == 0) {
                pad = decodeChars(1, 2, 14369);
            }
        }
        int padLength = pad.length();
        int keyLength = key.length();
        for(int n=0; n<padLength; n++) {
            bytes[n] ^= key.charAt(n % keyLength);
        }
        // index is set back to 1 on every pass
        for (; index < bytes.length; index = "".length() + 1) {
        }
        return new String(bytes);
    }

    public static int keyValue() {
        // The result is the constant XOR whatever Reflect.hashCodeOf returns for the string
        // decoded from table entries 2 to 4.
        int o = 0xffe541ba ^ Reflect.hashCodeOf(decodeChars(2, 5, -29210));
        return o;
    }
}
