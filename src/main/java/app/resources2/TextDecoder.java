package app.resources2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

/**
 * Provides string-decoding helpers. decodeShorts and decodeChars XOR UTF-16 code units with an int
 * key. checksum XORs a fixed constant with Reflect.hashCodeOf of three chars decoded from the
 * private table. decodeString parses a hex string into bytes, then runs through loops driven by
 * chars taken from the table's last two slots.
 */
public class TextDecoder {

    private static short[] encodedChars = {8514, 8512, 8572, -3332, -1226};
    public static boolean enabled = true;

    /**
     * Char i comes from encoded[offset + i] XOR key, cut to 16 bits; length 0 yields an empty
     * string.
     */
    public static String decodeShorts(short[] encoded, int offset, int length, int key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encoded[offset + i] ^ key);
        }
        return new String(chars);


    }

    /**
     * end must not be below start, or the array size is negative and construction throws.
     */
    private static String decodeChars(int start, int end, int key) {

        char[] chars = new char[end - start];
        for (int i = 0; i < (end - start); i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    public static int checksum() {
        // The result depends on what Reflect.hashCodeOf returns for chars 0 to 2 of the table.
        return 0x1AAEDF ^ Reflect.hashCodeOf(decodeChars(0, 3, 10147));
    }

    public static String decodeString(String key) {
        int position = 0;
        String fT = "";
        String fW = "";

        for (int i = 0; i < 15; i++) {
            // fT grows to the 15 hex digits 0 through e, and fW to 15 random decimal digits.
            fT = new StringBuffer().append(fT).append(Integer.toHexString(i)).toString();
            fW = new StringBuffer().append(fW).append(((int) (Math.random() * 10)) ^ i).toString();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(key.length() / 2);
        for (int i = 0; i < key.length(); i += 2) {
            // Each hex pair gives one byte: high nibble first, so "10" gives 16; an odd-length key
            // makes charAt(i + 1) throw.
            int v = (fT.indexOf(key.charAt(i)) << 4) | fT.indexOf(key.charAt(i + 1));
            baos.write(v);
        }

        byte[] data = baos.toByteArray();

        // Keeps spinning while the marker string is non-empty
        key = decodeChars(3, 4, -3427);
        while (key.length() > 0) {
            key = "";
            if ("".length() == 0) {
                key = decodeChars(4, 5, -1193);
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
