/*
 * Static storage helpers: XOR decoding of short arrays, an int key derived from a hash, Uri
 * parsing gated by StringDecoder.computeKey, and an all-files-access check gated by
 * ByteTextUtil.flag. Each gated method returns a fixed fallback (null or false) while its gate
 * value is positive.
 */
package app.storage;

import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

import support2.ByteTextUtil;

import model.StringDecoder;

public class StorageUtil {

    /**
     * A mutable public static that starts at 8.
     */
    public static int defaultSize = 8;

    private static short[] encodedTable = {17468, 17461, 17464};

    /**
     * Each char is arr[offset + i] XOR key, so offset + length must stay within arr.length.
     */
    public static String decodeShorts(short[] arr, int offset, int length, int key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (arr[offset + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Decodes the table range from start to end, exclusive, with the given key.
     */
    private static String decodeTable(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedTable[start + i] ^ key);

        }
        return new String(chars);
    }

    public static int computeKey() {
        // Returns the Reflect.hashCodeOf result for a decoded string, XORed with a fixed mask.
        return Reflect.hashCodeOf(decodeTable(0, 3, 17117)) ^ 0xffe55025;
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

    /**
     * Returns null whenever StringDecoder.computeKey() is positive; otherwise rawValue must be a String
     * or the cast throws ClassCastException.
     */
    public static Uri parseUri(Object rawValue) {
        if (StringDecoder.computeKey() > 0) {
            return null;
        }
        return Uri.parse((String) rawValue);
    }

    public static boolean hasAllFilesAccess() {
        // A positive flag short-circuits to false; otherwise Environment.isExternalStorageManager
        // is queried, which exists only from Android API level 30.
        if (ByteTextUtil.flag() > 0) {
            return false;
        }
        return Environment.isExternalStorageManager();
    }
}
