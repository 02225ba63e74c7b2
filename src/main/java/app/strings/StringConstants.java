/*
 * Fills a public array of four strings once, at class initialization, by XORing four consecutive
 * slices of a private table, each slice with its own key.
 */
package app.strings;

public class StringConstants {

    /**
     * Static initializers run in source order, so this table has to appear before strings;
     * otherwise decodeString would read a null array and throw a NullPointerException.
     */
    private static short[] encodedStrings = new short[]{
        (short) 7894, (short) 7889, (short) 7876, (short) 7883, (short) 7873, (short) 7876, (short) 7895, (short) 7873,
        (short) 747, (short) 745, (short) 745, (short) 751, (short) 742, (short) 751, (short) 760, (short) 747, (short) 766, (short) 751,
        (short) 4146, (short) 4147, (short) 4149, (short) 4147, (short) 4154, (short) 4147, (short) 4132, (short) 4151, (short) 4130, (short) 4147,
        (short) 10347, (short) 10350, (short) 10345, (short) 10338, (short) 10342, (short) 10357
    };

    private static String decodeString(int start, int end, int key) {
        char[] cs = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            cs[k] = (char) (encodedStrings[start + k] ^ key);
        }
        return new String(cs);
    }

    /**
     * The slices are [0,8), [8,18), [18,28) and [28,34). The array is public and not final, so any
     * caller can replace it or change its elements.
     */
    public static String[] strings = new String[]{
        decodeString(0, 8, 7845),
        decodeString(8, 18, 650),
        decodeString(18, 28, 4182),
        decodeString(28, 34, 10247)
    };
}
