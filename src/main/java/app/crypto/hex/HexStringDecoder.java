/*
 * XOR helpers turn ranges of short values, or hex text, into strings; the class also computes a
 * key and pulls an activity from a holder object. Both chunk decoders XOR each entry of a range
 * with one key and make one char from each result. decodeChunk reads the private encodedData
 * table, which decodeString and computeKey rely on.
 */
package app.crypto.hex;

import androidx.activity.ComponentActivity;
import androidx.viewpager2.adapter._u6e0u6e7u6e3u6e3;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

import ma.dexter.ui.activity.MainActivity.ActivityHolder;

public class HexStringDecoder {
    public static boolean enabled = true;

    private static short[] encodedData = {-9510, -8188, -22572, -22574, -22574};

    /**
     * Each char is the low 16 bits of data[start + i] XOR key, so start + length must not exceed
     * data.length or the array read throws.
     */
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

        // x becomes the digits 0 through e, so indexOf gives each digit's value; charMap gets i
        // XOR a random 0–9 at each step, so it differs on each call.
        for (i = 0; i < 15; i++) {
            x += Integer.toHexString(i);
            charMap += (i ^ (int) (Math.random() * 10));
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream(hexString.length() / 2);
        // Two digits make one byte, so an odd-length string makes charAt(i + 1) throw; for "1a",
        // indexes 1 and 10 give (1 << 4) | 10 = 26.
        for (i = 0; i < hexString.length(); i += 2) {
            int firstIndex = x.indexOf(hexString.charAt(i));
            int secondIndex = x.indexOf(hexString.charAt(i + 1));
            bos.write((firstIndex << 4) |secondIndex);
        }

        byte[] data = bos.toByteArray();

        // the marker is replaced by another one-character chunk on every pass
        String marker = decodeChunk(0, 1, -9541);
        while (marker.length() > 0) {
            marker = "";
            if ("".length() == 0) {
                marker = decodeChunk(1, 2, -8091);
            }
        }


        for (int l = marker.length(), i2 = 0; i2 < l; i2++) {
            data[i2] = (byte) (data[i2] ^ charMap.charAt(i2 % charMap.length()));
        }
        for (i = 0; i < data.length; i = "".length() + 1) {
        }
        return new String(data);
    }

    public static int computeKey() {
        // XORs a fixed constant with Reflect.hashCodeOf of encodedData entries 2 to 4 decoded
        // under one key.
        return 0xffe541e9 ^ Reflect.hashCodeOf(decodeChunk(2, 5, -24271));
    }


    public static ComponentActivity activityOf(Object object) {
        // The holder is read only when the _u6e0u6e7u6e3u6e3 check returns 0 or less, otherwise
        // null comes back; a non-ActivityHolder argument then throws ClassCastException.
        if (_u6e0u6e7u6e3u6e3._ۤۧ۟ۤ() <= 0) {
            ActivityHolder holder = (ActivityHolder) object;
            return holder.activity;
        }
        return null;
    }
}
