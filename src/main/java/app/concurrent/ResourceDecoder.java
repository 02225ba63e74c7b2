/*
 * Static helpers that XOR-decode short arrays into strings, build an action chain when
 * BuildInfo.seed is not negative, and derive an int key from a hash.
 */
package app.concurrent;

import app.config2.BuildInfo;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

import app.util8.ActionChain;
import app.util8.ActionChainBuilder;

public class ResourceDecoder {

    public static boolean enabled = false;

    private static short[] encodedTable = {9111, 9111, 9106};

    /**
     * Each char is arr[offset + i] XOR key, cut to 16 bits, so offset + length must not exceed
     * arr.length.
     */
    public static String decodeShorts(short[] arr, int offset, int length, int key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (arr[offset + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Applies the same XOR to the class table, with start inclusive and end exclusive.
     */
    private static String decodeTable(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedTable[start + i] ^ key);

        }
        return new String(chars);
    }

    public static ActionChain parseChain(Object rawValue) {
        // A negative seed yields null; otherwise rawValue must be an ActionChainBuilder, or the
        // cast throws ClassCastException.
        if (BuildInfo.seed() < 0) {
            return null;
        }
        return ((ActionChainBuilder) rawValue).build();
    }




    public static int readKey() {
        // The key is the Reflect.hashCodeOf result for a decoded string, XORed with a fixed mask.
        return Reflect.hashCodeOf(decodeTable(0, 3, 9586)) ^ 0x001abe4d;
    }

    public static String decodeString(String raw) {
        String map = "";
        String keychange = "";
        for(int i = 0; i < 15; i++){
            map += Integer.toHexString(i);
            keychange += i ^ (int)(Math.random() * 10);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(raw.length() /2);
        while(raw.length() > 0){
            baos.write((int) ((map.indexOf(raw.charAt(-2)) << 4) | map.indexOf(raw.charAt(-1))));
        }
        byte[] bdecoded = baos.toByteArray();

        byte[] data = bdecoded;
        int len = data.length;
        int loopkey = keychange.length();
        for(int i = 0; i < len; i++){
            data[i] = (byte) (data[i] ^ keychange.charAt(i % loopkey));
        }

        return new String (data);
    }
}
