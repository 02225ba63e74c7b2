/*
 * Static helpers: a flag read once from a system property, a read that fills exactly len bytes or
 * throws, space-joined concatenation, and null-aware equality for objects and lists.
 */
package app.sets;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class Utils {
    private static short[] encoded = {6878, 6850, 6815, 6879, 6864, 6876, 6868, 3213, 3251, 3252, 3262, 3253, 3245, 3241,
            3831, 3829, 3810, 3818, 3814, 3827, 3826, 3829, 3810, 3751, 3810, 3817, 3811, 3751, 3816, 3809, 3751, 3828,
            3827, 3829, 3810, 3814, 3818};

    /**
     * Evaluated at class load; the property name and prefix come from decode, and an unset
     * property falls back to the given default before startsWith.
     */
    public static final boolean assertionsEnabled = System.getProperty(decode(0, 7, 6833), "").startsWith(decode(7, 14, 3290));

    public static final int[] EMPTY_INTS = new int[0];

    public static byte[] readFully(InputStream in, int len) throws IOException {
        byte[] b = new byte[len];
        // read may return fewer bytes than asked, so the loop resumes at offset read; a negative
        // result means the stream ended early, and len 0 reads nothing.
        for (int read = 0, sread; read < len; read += sread) {
            sread = in.read(b, 0 + read, len - read);
            if (sread < 0) {
                throw new IOException(decode(14, 37, 3719));
            }
        }
        return b;
    }

    public static String concat(String a, String b) {
        return a + " " + b;
    }

    public static String concat3(String a, String b, String c) {
        return a + " " + b + " " + c;
    }

    public static boolean equalObjects(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Both null counts as equal and one null as unequal; elements match pairwise through
     * equalObjects, so a null element equals only null.
     */
    public static boolean equalLists(List<?> a, List<?> b) {
        if (a == null) {
            return b == null;
        } else if (b == null) {
            return false;
        } else if (a.size() != b.size()) {
            return false;
        } else {
            for (int i = 0; i < a.size(); ++i) {
                if (!equalObjects(a.get(i), b.get(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    private static String decode(int b, int t, int mask) {
        char[] res = new char[t - b];

        for (int alen = t - b, i = 0; i < alen; ++i) {
            res[i] = (char) (encoded[b + i] ^ mask);
        }

        return new String(res);
    }
}
