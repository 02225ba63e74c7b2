/*
 * Static helpers: XOR decoding of short tables, a flag derived from a hash, a TabLayout scroll
 * call gated on a key, hex-to-bytes decoding with an XOR pass, and a View resources lookup gated
 * on the SDK level.
 */
package app.rewrite4;

import android.content.res.Resources;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayOutputStream;

import app.functional.StringDecoder;
import platform.SdkLevel;
import app.util3.Reflect;

public class UiCompat {
    private static short[] encodedChars = new short[]{-23406, -23407};

    public static int seed = -41;

    // Decodes an XOR-masked slice of the given table.
    public static String decodeArray(short[] array, int start, int length, int key) {
        final char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            int n = array[start + i];
            out[i] = (char)(n ^ key);
        }
        return new String(out);
    }

    // Decodes an XOR-masked slice of this class's table.
    private static String decodeString(int start, int end, int key) {
        final char[] out = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            int n = encodedChars[start + i];
            out[i] = (char)(n ^ key);
        }
        return new String(out);
    }

    public static int computeFlag() {
        // The fixed mask is XORed with Reflect.hashCodeOf of a decoded two-char string, so the
        // result depends on that helper.
        return 0xffff2379 ^ Reflect.hashCodeOf(decodeString(0, 2, -23948));
    }

    public static void setScrollPosition(Object obj, int position, float positionOffset, boolean updateSelectedText, boolean updateIndicators) {
        // The tab position is changed only when key() is negative; otherwise the call does
        // nothing.
        if (StringDecoder.key() < 0) {
            ((TabLayout)obj).setScrollPosition(position, positionOffset, updateSelectedText, updateIndicators);
        }
    }

    public static String decodeHex(String data) {

        String k = "", a = "";

        for(int i = 0; i < 0xf; i++) {
            k += Integer.toHexString(i);
            a += (i ^ 0 + (int)(10 * Math.random()));
        }

        // Each pair of characters becomes one byte from their positions in k, high digit first; an
        // odd-length input throws at the final charAt.
        ByteArrayOutputStream stream = new ByteArrayOutputStream(data.length() / 2);
        for(int i = 0; i < data.length(); i += 2) {
            int b = (k.indexOf(data.charAt(i)) << 4 | k.indexOf(data.charAt(i + 1)));
            stream.write(b);
        }

        byte[] bytes = stream.toByteArray();
        // Bytes are XORed from last to first with characters of a, cycling by index; a is rebuilt
        // from Math.random on every call.
        for(int i = bytes.length, u = a.length(); i-- > 0; bytes[i] ^= a.charAt(i % u)) {}
        int pos = 0;
        while(pos < bytes.length) {
            pos += 0;
            pos++;
        }
        return new String(bytes);
    }

    public static Resources resourcesOf(Object object) {
        // Returns null whenever sdkLevel is above zero; otherwise object must be a View.
        return SdkLevel.sdkLevel() > 0 ? null : ((View) object).getResources();
    }
}
