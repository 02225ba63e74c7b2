/*
 * Constructing a RingBuffer increments a counter on the shared Mode.DEFAULT, checks fixed sizing
 * values using messages decoded from a XOR-masked table, and computes a power-of-two slot count
 * for a local array. No instance state is kept, and Slot declares no members.
 */
package app.util2;

import app.settings.Mode;
import app.util8.CoreUtils;

public class RingBuffer<V> {
    private static short[] encodedChars = {4682, 4685, 4682, 4695, 4682, 4674, 4687, 4704, 4674, 4691, 4674, 4672, 4682, 4695, 4698, 3141, 3142, 3144, 3149, 3183, 3144, 3146, 3165, 3142, 3163, 1346, 1393, 1380, 1398, 1390, 1382, 1389, 1399, 1315, 1316, 1318, 1392, 1316, 1315, 1390, 1398, 1392, 1399, 1315, 1377, 1382, 1315, 1395, 1388, 1392, 1386, 1399, 1386, 1397, 1382, 1327, 1315, 1377, 1398, 1399, 1315, 1397, 1378, 1391, 1398, 1382, 1315, 1396, 1378, 1392, 1337, 1315, 1318, 1392, 1325};
    /**
     * One shared instance, so every construction changes its counter for all users.
     */
    public static final Mode defaultSettings = Mode.DEFAULT;

    public static final class Slot<V> {

    }


    private static String decodeChars(int s, int e, int k) {
        char[] b = new char[e - s];
        for (int i = 0; i < e - s; i++) b[i] = (char) (encodedChars[s + i] ^ k);
        return new String(b);
    }

    public RingBuffer() {
        double sizing = 0.75f;
        int maxCapacity = 1 << 30;
        // The counter wraps modulo 256, so 255 becomes 0.
        defaultSettings.counter = (defaultSettings.counter + 1) % 256;
        // Checks the constant 16 with a decoded name for any message.
        CoreUtils.checkNonNegative(16, decodeChars(0, 15, 4643));
        // sizing is 0.75, so this passes; the format receives the decoded name and the value.
        if (!(sizing > 0.0)) throw new IllegalArgumentException(String.format(decodeChars(25, 75, 1283), decodeChars(15, 25, 3113), sizing));

        int minCapacity = Math.min(16, maxCapacity);
        int initialCapacity = 1;
        while (initialCapacity < minCapacity) initialCapacity <<= 1;

        Slot<V>[] localBuffer = new Slot[initialCapacity];
    }
}
