/*
 * Shared Serializable base for Logger2 implementations whose toString is the runtime class name
 * followed by three strings decoded from a private table.
 */
package app.logging;

import java.io.Serializable;

import logapi.Logger2;

public abstract class AbstractLogger implements Logger2, Serializable {
    private static short[] data = {29410, 20057, 20056, 20039, 20349};

    private static String decodeChars(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(data[i + start] ^ key);
        }
        return new String(chars);
    }

    @Override
    public String toString() {
        return ((getClass().getName() + decodeChars(0, 1, 29386)) + decodeChars(1, 4, 19991)) + decodeChars(4, 5, 20308);
    }
}
