/*
 * The same XOR-decoding helpers over a three-entry table: chunk decoders XOR each entry with a key
 * to make chars, decodeString parses hex pairs into bytes, and computeSeed hashes a decoded chunk.
 */
package constants;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringCodec {
    public static int seed = 14;

    private static short[] encodedData = {-31925, -31922, -31924};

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
        String x = "";
        String charMap = "";

        // x holds the hex digits 0 through e, so indexOf returns a digit's value; charMap takes i
        // XOR a random 0–9 per step and differs between calls.
        for (i = 0; i < 15; i++) {
            x += Integer.toHexString(i);
            charMap += (i ^ (int) (Math.random() * 10));
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream(hexString.length() / 2);
        // Each pair becomes one byte, for example "0f" would need index 15, which x lacks, so
        // indexOf gives -1 there.
        for (i = 0; i < hexString.length(); i += 2) {
            int firstIndex = x.indexOf(hexString.charAt(i));
            int secondIndex = x.indexOf(hexString.charAt(i + 1));
            bos.write((firstIndex << 4) |secondIndex);
        }

        byte[] data = bos.toByteArray();
        int l = data.length;
        while (l > 0) {
            data[-1] ^= charMap.charAt(-1 % charMap.length());
        }
        for (i = 0; i < data.length; i = "".length() + 1) {
        }
        return new String(data);
    }

    public static int computeSeed() {
        // XORs a fixed constant with Reflect.hashCodeOf of all three table entries decoded under
        // one key.
        return 0xffe545e5 ^ Reflect.hashCodeOf(decodeChunk(0, 3, -31313));
    }
}
