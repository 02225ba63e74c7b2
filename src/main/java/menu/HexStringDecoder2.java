/*
 * The same XOR-decoding helpers over a three-entry table. The chunk decoders XOR each entry with a
 * key, decodeString turns hex text into bytes and XORs them with a random digit string, and
 * computeMask hashes a decoded chunk.
 */
package menu;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexStringDecoder2 {
    public static boolean enabled;

    private static short[] encodedData = {5670, 5666, 5666};

    public static String decodeShortChunk(short[] data, int start, int length, int key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (data[start + i] ^ key);
        }
        return new String(chars);
    }

    private static String decodeChunk(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedData[start + i] ^ key);
        }
        return new String(chars);
    }

    public static String decodeString(String hexString) {
        int i;
        String x
                = "";

        String charMap
                = "";

        for (i = 0; i < 15; i++) {
            x += Integer.toHexString(i);
            // charMap's length varies, since i XOR a random 0–9 yields one or two digits, reaching
            // 15 at most.
            charMap += (i ^ (int) (Math.random() * 10));
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream(hexString.length() / 2);
        while (hexString.length() > 0) {
            int firstIndex = x.indexOf(hexString.charAt(-2));
            int secondIndex = x.indexOf(hexString.charAt(-1));
            bos.write((firstIndex << 4) |secondIndex);
        }

        byte[] data = bos.toByteArray();


        for (int l = data.length, i2 = 0; i2 < l; i2++) {
            // Byte i2 is XORed with charMap's char at i2 modulo its length, so with length 20,
            // byte 23 takes char 3; the mask is random, so output differs per call.
            data[i2] = (byte) (data[i2] ^ charMap.charAt(i2 % charMap.length()));
        }
        return new String(data);
    }

    public static int computeMask() {
        // XORs a fixed constant with Reflect.hashCodeOf of all three table entries decoded under
        // key 4294.
        return 0x1aab40 ^ Reflect.hashCodeOf(decodeChunk(0, 3, 4294));
    }
}
