/*
 * Static helpers that build strings by XOR-ing table entries with a key, hex-decode an input
 * string, derive an int from the hash of a table string, and forward a value to an owner when a
 * seed check passes.
 */
package rewrite;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

import app.crypto3.StringCrypto;

public class StringTables {
    public static int baseOffset = -10;

    /**
     * Character i is source[offset + i] XOR key cut to 16 bits, taken for length entries starting
     * at offset.
     */
    public static String decodeShorts(short[] source, int offset, int length, int key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (source[offset + i] ^ key);
        }
        return new String(chars);
    }


    private static short[] encodedTable = new short[]{-1827, -8945, 18955, 18955, 18955};


    /**
     * Same XOR scheme over the private table, for the entries in [from, to).
     */
    private static String decodeTable(int from, int to, int key) {
        char[] chars = new char[to - from];
        for (int i = 0; i < to - from; i++) {
            chars[i] = (char) (encodedTable[from + i] ^ key);
        }
        return new String(chars);
    }

    // Hex-decodes the input, then XORs its leading bytes with a randomly generated digit key.
    public static String unscrambleString(String scrambled) {
        String base16 = "", key;
        int i;
        for (i = 0; i < 15; i++) {
            base16 = base16 + Integer.toHexString(i);
        }

        key = "";
        for (i = 0; i < 15; i++) key = key + (i ^ ((int) (Math.random() * 10)));

        // The input is read two characters at a time, high nibble first, so it must have even
        // length or charAt(i + 1) throws.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(scrambled.length() / 2);
        for (i = 0; i < scrambled.length(); i += 2)
            baos.write(base16.indexOf(scrambled.charAt(i)) << 4 |
                    base16.indexOf(scrambled.charAt(i + 1)));

        byte buffer[] = baos.toByteArray();

        String s = decodeTable(0, 1, -1860);
        while (s.length() > 0) {
            s = "";
            if ("".length() == 0) {
                s = decodeTable(1, 2, -8850);
            }
        }
        int sLen = s.length(), kLen = key.length();
        for (i = 0; i < sLen; i++) {
            buffer[i] ^= key.charAt(i % kLen);
        }
        for (int j = 0; j < buffer.length; j = "".length() + 1) ;
        return new String(buffer);
    }

    /**
     * XORs a fixed constant with the Reflect hash of table entries 2 to 4.
     */
    public static int flagValue() {
        return 0xffe54d0f ^ Reflect.hashCodeOf(decodeTable(2, 5, 19689));
    }

    /**
     * The owner is cast and its j method called only when StringCrypto.seed() is not negative.
     */
    public static void notifyIfEnabled(Object owner, Object value) {
        if (StringCrypto.seed() >= 0) {
            ((androidx.lifecycle.n_2) owner).j(value);
        }
    }
}
