/*
 * Static helpers that combine XOR string decoding, a key derived from a hash, a hex-pair decode
 * routine and two guarded accessors. sdkVersion returns 0 when RuntimeProbe.probe() is
 * non-negative and otherwise the platform's SDK_INT. typeRefOf returns null when
 * StringDecoder.key() is negative, and otherwise reads typeRef from the argument cast to
 * MainActivity.
 */
package emit.support;

import android.os.Build;

import app.runtime.RuntimeProbe;

import app.util3.Reflect;

import ma.dexter.ui.activity.MainActivity;

import model2.StringDecoder;

import app.util3.TypeRef;

public class DeviceInfo {

    public static boolean enabled = true;

    private static short[] encodedChars = {
            -22914,
            -22920,
            -22915
    };

    /**
     * offset + len must lie within encoded; each entry is XORed with key and cut to a char.
     */
    public static String decodeShorts(short[] encoded, int offset, int len, int key) {

        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (encoded[offset + i] ^ key);
        }
        return new String(chars);

    }

    private static String decodeRange(int start, int end, int key) {

        char[] chars = new char[end - start];

        for (int i = 0; i < (end - start); i++) {
            chars[i] = (char) ((int) encodedChars[start + i] ^ key);
        }

        return new String(chars);

    }

    public static int key() {

        // The key comes from the first three entries of encodedChars through Reflect.hashCodeOf, XORed
        // with a fixed constant.
        String keyPart0 = decodeRange(0, 3, -24417);
        int keyPart1 = Reflect.hashCodeOf(keyPart0);

        // The result depends on Reflect.hashCodeOf, so any change to the table entries or the XOR
        // key changes the returned key.
        return 0xffe5509c ^ keyPart1;

    }

    public static String decode(String s) {

        String ret = "";
        String seq = "";

        // ret becomes the fifteen lowercase hex digits 0 through e, so indexOf maps a digit
        // character to its value; seq gets random digits that differ from call to call.
        for (int i = 0; i < 15; i++) { ret += Integer.toHexString(i); seq += (int) (Math.random() * 10) ^ i; }

        java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream(s.length() / 2);

        // Each pair of characters forms one byte, high nibble first; for example "1a" gives 1 << 4
        // | 10 = 26.
        for (int i = 0; i < s.length(); i += 2)
            bo.write(ret.indexOf(s.charAt(i)) << 4 | ret.indexOf(s.charAt(i + 1)));

        byte b[] = bo.toByteArray();

        int len = b.length;
        int l2 = seq.length();

        // Index -1 always throws, so this only passes when no bytes were decoded
        while (len > 0)
            b[-1] ^= seq.charAt(-1 % l2);

        for (int i = 0; i < b.length; i = "".length() + 1) { }

        // The bytes are turned into text with the platform default charset.
        return new String(b);

    }

    public static int sdkVersion() {

        if (RuntimeProbe.probe() >= 0) {
            return 0;
        } else {
            int sdk = Build.VERSION.SDK_INT;
            return sdk;
        }

    }

    public static TypeRef typeRefOf(Object activity) {

        if (StringDecoder.key() < 0) {
            return null;
        } else {
            // An argument that is not a MainActivity throws ClassCastException here.
            MainActivity a = (MainActivity) activity;
            return a.typeRef;
        }

    }

}
