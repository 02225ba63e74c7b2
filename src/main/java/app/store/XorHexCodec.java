/*
 * Turns XOR-masked short arrays and hex strings back into text. decodeShorts and decodeSlice XOR
 * each 16-bit value with a key, and decodeHex turns hex digit pairs into bytes and XORs some of
 * them with a random digit mask. expected mixes a constant with Reflect.hashCodeOf of a decoded
 * slice.
 */
package app.store;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

/**
 * Hex and XOR string decoding helpers.
 */
public class XorHexCodec {
    private static short[] encodedChars = new short[] {2539, 2539, 2515, 23018, 30547};

    public static String decodeShorts(short[] src, int offset, int count, int key) {
        char[] chars = new char[count];
        for (int j = 0; j < count; j++) {
            chars[j] = (char)(src[offset + j] ^ key);
        }

        return new String(chars);
    }

    public static int seed = -62;
    private static String decodeSlice(int from, int to, int key) {
        char[] chars = new char[to - from];
        for (int j = 0; j < (to - from); j++) {
            chars[j] = (char)(encodedChars[from + j] ^ key);
        }

        return new String(chars);
    }

    /**
     * Checksum of the first decoded slice, XOR'd with a fixed constant.
     */
    public static int expected() {
        return 0x1ac5a0 ^ Reflect.hashCodeOf(decodeSlice(0, 3, 3852));
    }

    /**
     * Hex-decodes the given string and XORs the bytes with a random digit mask.
     */
    public static String decodeHex(String s) {
        int pos = 0;
        String hexDigits = "";
        String checksumDigits = "";
        // The alphabet holds only the digits for 0 to 14. Each mask piece is k XOR a random 0 to 9
        // and may have one or two digits, so the mask length varies between calls.
        for (int k = 0; k < 15; k++) {
            hexDigits = hexDigits + Integer.toHexString(k);
            checksumDigits = checksumDigits + (k ^ (int)(Math.random() * 10));
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(s.length() / 2);
        // A digit outside the alphabet gives indexOf -1, an odd-length string throws
        // StringIndexOutOfBoundsException at charAt(k + 1), and write keeps only the low 8 bits.
        for (int k = 0; k < s.length(); k += 2) {
            buffer.write(hexDigits.indexOf(s.charAt(k)) << 4 | hexDigits.indexOf(s.charAt(k + 1)));
        }

        byte[] data = buffer.toByteArray();
        String hexAlphabet = decodeSlice(3, 4, 22923);
        while (hexAlphabet.length() > ("" .length())) {
            hexAlphabet = "";
            if ((("") .length()) == 0) {
                hexAlphabet = decodeSlice(4, 5, 30514);
            }
        }
        int limit = hexAlphabet.length();
        int mod = checksumDigits.length();
        // Only the first limit bytes are masked, each with mask char i % mod.
        for (int i = 0; i < limit; i++) {
            data[i] = (byte)(data[i] ^ checksumDigits.charAt(i % mod));
        }
        for (; pos < data.length; pos = "".length() + 1) {
        }
        return new String(data);
    }
}
