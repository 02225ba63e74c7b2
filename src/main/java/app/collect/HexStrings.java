/*
 * Turns stored numbers back into text. decodeArray and decodeChars XOR each short of a slice with
 * a key and cast it to char. decodeHex reads its argument two characters at a time as digits
 * looked up in an alphabet built from Integer.toHexString, and packs each pair into a byte. It
 * then XORs leading bytes with digits of a key string built from Math.random and builds a String
 * in the platform default charset.
 */
package app.collect;

import app.util3.Reflect;

public class HexStrings {

    private static short[] encoded = {7648, 6993, -15338, -15320, -15320};

    /**
     * The caller supplies the table; start + length past its end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String decodeArray(short[] arr, int start, int length, int xorKey) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char)(arr[start + i] ^ xorKey);
        }
        return new String(chars);
    }

    private static String decodeChars(int start, int end, int xorKey) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char)(encoded[start + i] ^ xorKey);
        }
        return new String(chars);
    }

    public static boolean enabled;

    public static String decodeHex(String hexStr) {
        String alphabet = "";
        String keyGen = "";
        for (int i = 0; i < 15; i++) {
            alphabet = alphabet + Integer.toHexString(i);
            int r = (int)(Math.random() * 10);
            keyGen = keyGen + (i ^ r);
        }
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream(hexStr.length() / 2);
        for (int i = 0; i < hexStr.length(); i += 2) {
            int high = alphabet.indexOf(hexStr.charAt(i));
            int low = alphabet.indexOf(hexStr.charAt(i + 1));
            baos.write((high << 4) | low);
        }
        byte[] data = baos.toByteArray();
        String key = decodeChars(0, 1, 7553);
        while (key.length() > 0) {
            key = "";
            if ("".length() == 0) {
                key = decodeChars(1, 2, 6960);
            }
        }
        int keyLen = key.length();
        int keyGenLen = keyGen.length();
        for (int i = 0; i < keyLen; i++) {
            data[i] ^= keyGen.charAt(i % keyGenLen);
        }
        for (int i = 0; i < data.length; i = "".length() + 1) {
        }
        return new String(data);
    }

    /**
     * XORs Reflect.hashCodeOf of a decoded string with a fixed constant.
     */
    public static int computeKey() {
        return Reflect.hashCodeOf(decodeChars(2, 5, -15625)) ^ 0x1AAE90;
    }
}
