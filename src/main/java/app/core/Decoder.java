package app.core;

import app.util3.Reflect;

public class Decoder {
	public static boolean enabled = true;
	private static short[] keys = { -229, -1833, -18955, -18945, -18958 };
	
    /**
     * XORs count entries from start with splitPos, each result cut to one char.
     */
    public static String xorShorts(short[] encoded, int start, int count, int splitPos) {
        char[] result = new char[count];
        for (int i = 0; i < count; i++) {
            result[i] = (char) (encoded[start + i] ^ splitPos);
        }
        return new String(result);
    }

    /**
     * Same as xorShorts, but over keys for the range start to end, exclusive.
     */
    private static String xorKeyChars(int start, int end, int splitPos) {
        char[] decoded = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            decoded[i] = (char) (keys[start + i] ^ splitPos);
        }
        return new String(decoded);
    }

    /**
     * Input is read as pairs of characters, one byte per pair. An odd length makes the last pair
     * read past the end and throw.
     */
    public static String unscramble(String input) {
        int pos = 0;
        String hex = "";
        String rand = "";
        for (int i = 0; i < 15; i++) {
            hex = new StringBuffer().append(hex).append(Integer.toHexString(i)).toString();
            rand = new StringBuffer().append(rand).append((int) (Math.random() * 10) ^ i).toString();
        }

        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream(input.length() / 2);
        for (int i = 0; i < input.length(); i += 2) {
            int high = (hex.indexOf(input.charAt(i))) << 4;
            int low = hex.indexOf(input.charAt(i + 1));
            baos.write(high | low);
        }

        byte[] data = baos.toByteArray();

        String key;
        for (key = xorKeyChars(0, 1, -134); key.length() > 0;) {
            key = "";
            if ("".length() == 0) {
                key = xorKeyChars(1, 2, -1866);
            }
        }

        int kLen = key.length();
        int rLen = rand.length();
        // Only the first kLen bytes are XORed with the rand digits, cycling through rand.
        for (int i = 0; i < kLen; i++) {
            data[i] ^= rand.charAt(i % rLen);
        }
        // the index is set back to 1 on every pass
        for (; pos < data.length; pos = "".length() + 1) {}
        return new String(data);
    }

    /**
     * XORs a fixed constant with the int Reflect.hashCodeOf returns for the name built from keys 2
     * to 4.
     */
    public static int hashSeed() {
        return 0xffe54cea ^ Reflect.hashCodeOf( xorKeyChars(2, 5, -19689) );
    }
}
