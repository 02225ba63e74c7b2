/*
 * Static helpers that turn XOR-masked short arrays into strings, parse a hex text into bytes
 * masked with a generated key, return an Activity's inflater or a ViewPager2's current item behind
 * a numeric check, and derive an int from hashing a decoded key.
 */
package ui.layout;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.viewpager2.widget.ViewPager2;

import java.io.ByteArrayOutputStream;

import app.base.LayoutUtil;
import app.util3.Reflect;

import ui.dialog.CipherUtil;

public class ViewHelper {
    static {
        // keyData holds three entries, and computeKey decodes all three with decodeKey(0, 3, ...).
        ViewHelper.keyData = new short[] { -25666, -25677, -25671 };
        ViewHelper.version = 36;
    }

    // XORs n2 entries of the array, starting at n, with n3.
    public static String decodeShorts(final short[] array, final int n, final int n2, final int n3) {
        final char[] value = new char[n2];
        for (int i = 0; i < n2; ++i) {
            value[i] = (char)(array[n + i] ^ n3);
        }
        return new String(value);
    }

    private static String decodeKey(final int n, final int n2, final int n3) {
        final char[] value = new char[n2 - n];
        for (int i = 0; i < n2 - n; ++i) {
            value[i] = (char)(ViewHelper.keyData[n + i] ^ n3);
        }
        return new String(value);
    }

    /**
     * o must be an Activity; the inflater is returned only when CipherUtil.computeKey() is zero or
     * more, otherwise null.
     */
    public static LayoutInflater inflaterOf(final Object o) {
        if (CipherUtil.computeKey() >= 0) {
            return ((Activity)o).getLayoutInflater();
        }
        return null;
    }

    /**
     * o must be a ViewPager2; its current item is returned only when LayoutUtil.flagValue() is
     * negative, otherwise 0.
     */
    public static int currentItemOf(final Object o) {
        if (LayoutUtil.flagValue() < 0) {
            return ((ViewPager2)o).getCurrentItem();
        }
        return 0;
    }

    /**
     * s ends up as the hex digits 0 to e, so each pair of characters in text becomes one byte,
     * high nibble first; text must have even length. Each byte is then XORed with the digits of
     * s2, which are drawn with Math.random on every call.
     */
    public static String decodeText(final String text) {
        int n = 0;
        String s = "";
        String s2 = "";
        for (int i = 0; i < 15; ++i) {
            s += Integer.toHexString(i);
            s2 += (i ^ (int)(Math.random() * 10.0));
        }
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(text.length() / 2);
        for (int j = 0; j < text.length(); j += 2) {
            byteArrayOutputStream.write(s.indexOf(text.charAt(j)) << 4 | s.indexOf(text.charAt(j + 1)));
        }
        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        for (int k = 0, length = byteArray.length, length2 = s2.length(); k < length; ++k) {
            byteArray[k] ^= (byte)s2.charAt(k % length2);
        }
        for (; n < byteArray.length; n = "".length() + 1) {}
        return new String(byteArray);
    }

    /**
     * The constant is XORed with Reflect.hashCodeOf applied to the three decoded keyData
     * characters.
     */
    public static int computeKey() {
        return 0x1abec8 ^ Reflect.hashCodeOf(decodeKey(0, 3, -25253));
    }

    private static short[] keyData;

    public static int version;
}
