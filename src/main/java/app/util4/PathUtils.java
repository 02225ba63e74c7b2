/*
 * Small path helpers that treat both '/' and '\\' as separators regardless of platform. They
 * reject NUL characters, measure a path's root prefix for drive letters, UNC-style
 * double-separator roots and '~' home prefixes, and find the last separator of either kind.
 */
package app.util4;

import java.io.File;

public class PathUtils {

    public static final char separator;

    static {
        Character.toString('.');
        // Holds the platform separator, while the helpers below accept either slash.
        separator = File.separatorChar;
    }

    /**
     * Scans every character and throws IllegalArgumentException with a decoded message at the
     * first NUL; an empty name passes.
     */
    public static void checkNoNull(String name) {
        int length = name.length();
        for (int i = 0; i < length; i++) {
            if (name.charAt(i) == '\0') {
                throw new IllegalArgumentException(decode(0, 132, 2926));
            }
        }
    }

    // Length of the path's root prefix, or -1 if the prefix is malformed.
    public static int getRootLength(String name) {
        // Examples: "" gives 0, "/a" gives 1, "C:" gives 2, "C:\\x" gives 3, "1:x" gives -1.
        int length = name.length();
        if (length == 0) {
            return 0;
        }
        char first = name.charAt(0);
        if (first == ':') {
            return -1;
        }
        if (length == 1) {
            // A lone "~" gives 2, one past its length, matching the no-separator case below where
            // "~user" gives length + 1 = 6.
            if (first == '~') {
                return 2;
            }
            return PathUtils.isSeparator(first) ? 1 : 0;
        }
        int separatorIdx;
        if (first == '~') {
            // 47 and 92 are the code points of '/' and '\\'; the search starts after the '~'.
            int slashIdx = name.indexOf(47, 1);
            int backslashIdx = name.indexOf(92, 1);
            if (slashIdx == -1 && backslashIdx == -1) {
                return length + 1;
            }
            if (slashIdx == -1) {
                slashIdx = backslashIdx;
            }
            // Takes whichever separator comes first, treating -1 as absent; "~user/x" finds index
            // 5 and returns 6.
            separatorIdx = Math.min(slashIdx, backslashIdx == -1 ? slashIdx : backslashIdx);
        } else {
            char second = name.charAt(1);
            if (second == ':') {
                char drive = Character.toUpperCase(first);
                if (drive >= 'A' && drive <= 'Z') {
                    // A drive letter followed by a separator counts the separator as part of the
                    // root.
                    if (length != 2 && PathUtils.isSeparator(name.charAt(2))) {
                        return 3;
                    }
                    return 2;
                }
                return -1;
            }
            // Unless both leading characters are separators this is a plain relative or
            // single-slash absolute path.
            if (!PathUtils.isSeparator(first) || !PathUtils.isSeparator(second)) {
                return PathUtils.isSeparator(first) ? 1 : 0;
            }
            int slashIdx = name.indexOf(47, 2);
            int backslashIdx = name.indexOf(92, 2);
            // A double-separator root needs a server name and a following separator: "//" and
            // "///x" give -1, while "//server/share" finds index 8 and returns 9.
            if (slashIdx == -1 && backslashIdx == -1 || slashIdx == 2 || backslashIdx == 2) {
                return -1;
            }
            if (slashIdx == -1) {
                slashIdx = backslashIdx;
            }
            separatorIdx = Math.min(slashIdx, backslashIdx == -1 ? slashIdx : backslashIdx);
        }
        return separatorIdx + 1;
    }

    public static int lastSeparatorIndex(String name) {
        // Returns the later of the last '/' and last '\\', or -1 when the name has neither.
        return Math.max(name.lastIndexOf(47), name.lastIndexOf(92));
    }

    public static boolean isSeparator(char c) {
        return c == '/' || c == '\\';
    }

    // XOR-decodes a slice of the encoded table.
    private static String decode(int from, int to, int mask) {
        char[] cs = new char[to - from];
        for (int i = 0; i < to - from; i++) {
           cs[i] = (char) (encoded[from + i] ^ mask);
        }
        return new String(cs);
    }

    private static short[] encoded = {
        2848, 2843, 2818, 2818, 2894, 2828, 2839, 2842, 2827, 2894, 2846, 2844, 2827, 2845, 2827, 2816, 2842, 2894, 2823, 2816, 2894, 2824, 2823, 2818, 2827, 2881, 2846, 2831, 2842, 2822, 2894, 2816, 2831, 2819, 2827, 2880, 2894, 2874, 2822, 2827, 2844, 2827, 2894, 2831, 2844, 2827, 2894, 2816, 2817, 2894, 2821, 2816, 2817, 2841, 2816, 2894, 2818, 2827, 2825, 2823, 2842, 2823, 2819, 2831, 2842, 2827, 2894, 2843, 2845, 2827, 2894, 2829, 2831, 2845, 2827, 2845, 2894, 2824, 2817, 2844, 2894, 2845, 2843, 2829, 2822, 2894, 2826, 2831, 2842, 2831, 2882, 2894, 2828, 2843, 2842, 2894, 2845, 2827, 2840, 2827, 2844, 2831, 2818, 2894, 2823, 2816, 2820, 2827, 2829, 2842, 2823, 2817, 2816, 2894, 2831, 2842, 2842, 2831, 2829, 2821, 2845, 2894, 2819, 2831, 2839, 2894, 2843, 2845, 2827, 2894, 2823, 2842};

}
