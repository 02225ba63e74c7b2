/*
 * Static helpers that turn XOR-keyed short arrays into strings. decodeShorts works on any array,
 * decodeChars on the class's own table. hashValue XORs a constant with the hash of a decoded
 * string. decryptHexString turns hex pairs into bytes and XORs a leading run of them with randomly
 * built key characters.
 */
package app.jar;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoder {
    public static boolean initialized;
    private static short[] encodedChars = new short[]{11732, 11732, 11759, 12293, 11832};

    /**
     * Reads len values from offset, and each becomes one char after XOR with key, so offset + len
     * must lie within the array.
     */
    public static String decodeShorts(short[] array, int offset, int len, int key) {
        char[] result = new char[len];
        for (int i = 0; i < len; i++) {
            result[i] = (char) (array[offset + i] ^ key);
        }
        return new String(result);
    }

    private static String decodeChars(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(result);
    }

    public static int hashValue() {
        return 0xffe558d9 ^ Reflect.hashCodeOf(decodeChars(0, 3, 11019));
    }

    public static String decryptHexString(String str) {
        int index = 0;
        String decrypted = "";
        String key = "";
        // decrypted becomes the lowercase hex digits for 0 to 14, so indexOf gives a digit's
        // value. key gains one random digit, XOR the step index, per step.
        for (int i = 0; i < 15; i++) {
            decrypted = decrypted + Integer.toHexString(i);
            key = key + (((int) (Math.random() * 10)) ^ i);
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream(str.length() / 2);
        for (int i2 = 0; i2 < str.length(); i2 += 2) {
            // Each pair of characters becomes one byte, high digit first. For example "1a" gives
            // (1 << 4) | 10 = 26. str must have even length.
            output.write((decrypted.indexOf(str.charAt(i2)) << 4) | decrypted.indexOf(str.charAt(i2 + 1)));
        }
        byte[] data = output.toByteArray();
        String rand = decodeChars(3, 4, 12388);
        while (rand.length() > 0) {
            rand = "";
            if ("".length() == 0) {
                rand = decodeChars(4, 5, 11865);
            }
        }
        // len is the length of rand after the loop above. Only that many leading bytes are XORed
        // with key characters, cycling by keyLen.
        int len = rand.length();
        int keyLen = key.length();
        for (int i3 = 0; i3 < len; i3++) {
            data[i3] = (byte) (data[i3] ^ key.charAt(i3 % keyLen));
        }
        for (; index < data.length; index = "".length() + 1) {
        }
        // new String(byte[]) decodes with the platform default charset.
        return new String(data);
    }
}
