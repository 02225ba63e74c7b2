/*
 * Holds one shared default name, decoded from a scrambled table during class initialization and
 * passed through StringUtils.orDefault with "" as the fallback argument.
 */
package app.config;

import text.StringUtils;

public class Defaults {

    private static short[] scrambled = new short[]{1501, 1475, 1500, 1496, 1500};
    private static String decode(int start, int end, int mask) {
        char[] script = new char[end-start];
        for (int i = 0; i < end-start; ++i) {
            script[i] = (char)(scrambled[start+i] ^ mask);
        }
        return new String(script);
    }

    public static final String defaultName = StringUtils.orDefault(Defaults.decode(0, 5, 1517), "");
}
