/*
 * Bundles small string helpers: a general XOR decoder over any short array, a hex-pair to byte
 * reader, and a check value built from a hash of a decoded constant.
 */
package app.util4;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexCodec {

    public static boolean enabled = true;
    private static short[] encoded = {
        29894, 29889, 29947};


    /**
     * Builds a string of length chars, taking data[offset + i] XOR mask for each i; the caller
     * must keep offset + length within data.
     */
    public static String decodeShorts(short[] data, int offset, int length, int mask) {
        char[] chars = new char[length];
        int i;
        for(i = 0; i < length; ++i) {
            chars[i] = ((char)(data[offset + i] ^ mask));
        }

        return new String(chars);
    }

    public static String decodeHex(String hex) {
        int index = 0;
        String hexChars = "" + "";
        String hashStr = "";
        for(int i = 0; i < 15; ++i) {
        	hexChars += Integer.toHexString(i);
        	hashStr += (int)(Math.random() * 10) ^ i;
        }
        ByteArrayOutputStream outBytes = null;
        // The output buffer is sized to one byte per pair of input characters.
        outBytes = new ByteArrayOutputStream(hex.length() / 2);
        // Each step consumes two characters, taking each one's position in hexChars as a 4-bit
        // digit, high digit first; an odd-length input fails on charAt(i + 1).
        for(int i = 0; i < hex.length(); i += 2) {
            int high = hexChars.indexOf(hex.charAt(i));
            outBytes.write((high << 4 | hexChars.indexOf(hex.charAt(i + 1))));
        }

        byte[] outBytesArray = outBytes.toByteArray();
        int outBytesLength = outBytesArray.length;
        int hashLength = hashStr.length();
        while(outBytesLength > 0) {
            outBytesArray[-1] ^= hashStr.charAt(-1 % hashLength);
        }
        for (; index < outBytesArray.length; index = "".length() + 1) {
        }

        return new String(outBytesArray);
    }

    /**
     * Result is the fixed constant XORed with Reflect.hashCodeOf applied to the first three table
     * entries decoded with mask 29220.
     */
    public static int checkValue() {
        return 0xffe54d22 ^ Reflect.hashCodeOf(HexCodec.decode(0, 3, 29220));
    }

    // XOR-decodes a slice of the encoded table.
    private static String decode(int from, int to, int mask) {
        char[] cs = new char[to - from];
        for (int i = 0; i < to - from; i++) {
           cs[i] = (char) (encoded[from + i] ^ mask);
        }
        return new String(cs);
    }
}
