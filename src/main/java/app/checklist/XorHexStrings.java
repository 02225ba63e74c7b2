/*
 * Offers XOR string helpers. decodeShorts XORs a slice of shorts with a key and narrows each
 * result to char. computeHash XORs a fixed constant into Reflect.hashCodeOf applied to a
 * three-character string decoded from this class's own table.
 */
package app.checklist;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class XorHexStrings {
    public static boolean initialized = false;

    /**
     * off + len must stay within data, or the read throws ArrayIndexOutOfBoundsException. A
     * negative len throws NegativeArraySizeException.
     */
    public static String decodeShorts(short[] data, int off, int len, int key) {
        char[] buf = new char[len];
        for (int i = 0; i < len; i++) {
            buf[i] = (char) (data[off + i] ^ key);
        }
        return new String(buf);
    }


    public static int computeHash() {
        return 0xffe5511c ^ Reflect.hashCodeOf(decodeRange(0, 3, 15444));
    }

    /**
     * str is read as pairs of characters, so an odd length throws StringIndexOutOfBoundsException
     * when the last pair is read.
     */
    public static String decodeString(String str) {
        String s = "";
        String t = "";
        for (int i = 0; i < 15; i++) {
            s += Integer.toHexString(i);
            t += i ^ ((int) (Math.random() * 10.0D));
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length() / 2);
        for (int i = 0; i < str.length(); i += 2) {
            baos.write((s.indexOf(str.charAt(i)) << 4) | s.indexOf(str.charAt(i + 1)));
        }
        byte[] result = baos.toByteArray();
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (result[i] ^ t.charAt(i % t.length()));
        }
        // Spins forever once result holds more than one byte.
        for (int i = 0; i < result.length; i = "".length() + 1) {
        }
        return new String(result);
    }


    private static short[] encodedStrings = {(short) 15029, (short) 15029, (short) 15027};

    // Decodes encodedStrings[start, end) by XOR with the given key.
    private static String decodeRange(int start, int end, int xor) {
        // A start greater than end throws NegativeArraySizeException, and an end past the three
        // entries throws ArrayIndexOutOfBoundsException.
        char[] buf = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            buf[i] = (char) (encodedStrings[start + i] ^ xor);
        }
        return new String(buf);
    }
}
