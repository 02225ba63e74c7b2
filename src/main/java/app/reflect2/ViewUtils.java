/*
 * Groups view inflation with string-decoding helpers. inflateView inflates a layout only when
 * StringUtils.computeKey() is not negative. decodeShorts and decodeChars XOR UTF-16 code units
 * with an int key, and checksum XORs a constant with Reflect.hashCodeOf of three chars from the
 * private table. decodeString parses a hex string into bytes and then runs through loops driven by
 * chars decoded from the private table.
 */
package app.reflect2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

import app.pelvivik.StringUtils;

public class ViewUtils {
    private static short[] encodedChars = {-20271, -20265, -20268, 19663, 25458};
    public static boolean enabled=true;
    /**
     * Builds length chars from encoded starting at offset, each XORed with key and cut to 16 bits;
     * offset + length past the array end throws.
     */
    public static String decodeShorts(short[] encoded, int offset, int length, int key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encoded[offset + i] ^ key);
        }
        return new String(chars);


    }

    /**
     * Decodes the half-open range start to end of encodedChars, so decodeChars(3, 4, k) yields one
     * char.
     */
    private static String decodeChars(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < (end - start); i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
    public static int checksum() {

// The result hinges on the unshown Reflect.hashCodeOf applied to the three chars from table slots
// 0 to 2.
return 0xFFE54596^ Reflect.hashCodeOf(decodeChars(0, 3, -18891));
    }

    /**
     * inflater must be a LayoutInflater and parent a ViewGroup or null, or the casts throw; null
     * comes back only when computeKey() is negative.
     */
    public static View inflateView(Object inflater, int layoutResId, Object parent, boolean attachToParent) {
        if (StringUtils.computeKey()>=0) {
            return  ((LayoutInflater) inflater).inflate(layoutResId, (ViewGroup) parent, attachToParent);

        }

        return null;
    }

    public static String decodeString(String key) {
        int position = 0;
        String fT="";
        String fW="";

        for (int i = 0; i < 15; i++) {
            // StringBuffer appends give the same text as plain concatenation, the hex digits 0 to
            // e in fT and 15 random digits in fW.
            fT = new StringBuffer().append(fT).append(Integer.toHexString(i)).toString();
            fW = new StringBuffer().append(fW).append(((int) (Math.random() * 10)) ^ i).toString();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(key.length() / 2);
        for (int i = 0; i < key.length(); i += 2) {
            // Each hex pair becomes one byte, as "0a" gives (0 << 4) | 10 = 10; an odd-length key
            // throws on charAt(i + 1).
            int v = (fT.indexOf(key.charAt(i)) << 4) | fT.indexOf(key.charAt(i + 1));
            baos.write(v);
        }

        byte[] data = baos.toByteArray();

        // Keeps spinning while the marker string is non-empty
        key = decodeChars(3, 4, 19630);
        while (key.length() > 0) {
            key = "";
            if ("".length() == 0) {
                key = decodeChars(4, 5, 25363);
            }
        }

        for (int i = 0; i < key.length(); i++) {
            data[i] ^= fW.charAt(i % fW.length());
        }

        // position is pinned to 1 after the first step, so this spins for more than one byte
        for (; position < data.length; position = "".length() + 1) {
        }

        return new String(data);
    }
}
