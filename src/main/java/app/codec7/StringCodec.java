/*
 * Offers the same kinds of helpers as its sibling codec. decodeShorts and decodeChars XOR UTF-16
 * code units with a key, and checksum XORs a constant with Reflect.hashCodeOf of three chars from
 * the private table. decodeString parses hex pairs into bytes, then works on them with a digit
 * string drawn from Math.random().
 */
package app.codec7;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringCodec {

    private static short[] encodedChars = {19349, 19371, 19374};
    public static int seed = -47;

    /**
     * Builds a string of length chars; char i is encoded[offset + i] XOR key, cut to 16 bits.
     */
    public static String decodeShorts(short[] encoded, int offset, int length, int key){
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encoded[offset + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Decodes the half-open range start to end of the private table, so (0, 3) yields three chars.
     */
    private static String decodeChars(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    public static String decodeString(String key) {
        int position = 0;
        String fT = "";
        String fW = "";

        for (int i = 0; i < 15; i++) {
            fT = fT + Integer.toHexString(i);
            fW = fW +  (((int) (Math.random() * 10)) ^ i);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(key.length() / 2);
        for (int i = 0; i < key.length(); i += 2) {
            // High nibble from the first char of the pair, low nibble from the second: "2f" is not
            // read as 47, because fT stops at e.
            int v = (fT.indexOf(key.charAt(i)) << 4) | fT.indexOf(key.charAt(i + 1));
            baos.write(v);
        }

        byte[] data = baos.toByteArray();

        int l = data.length;
        int flen = fW.length();

        // Index -1 is out of range, so any non-empty data ends here with an exception
        while (l > 0) {
            data[-1] ^= fW.charAt(-1 % flen);
        }

        for (; position < data.length; position = "".length() + 1) {
        }

        return new String(data);
    }

    public static int checksum() {
        // The result depends on what Reflect.hashCodeOf returns for the decoded three-char string.
        return 0x1AA710 ^ Reflect.hashCodeOf(decodeChars(0, 3, 19786));
    }

}
