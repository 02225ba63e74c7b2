/*
 * Turns XOR-masked short arrays and hex strings back into text. decodeShorts and decodeSlice XOR
 * each 16-bit value with a key, and decodeHex pairs hex digits into bytes and XORs them with a
 * random digit mask. expected combines a constant with Reflect.hashCodeOf of a decoded slice.
 */
package app.flags;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

/**
 * Hex and XOR string decoding helpers.
 */
public class XorFlagCodec {
    private static short[] encodedChars = new short[] {
        -28000,
        -28000,
        -27997,
    };
    public static boolean enabled;

    /**
     * Each char is src[offset + j] ^ key cut to 16 bits, so 0x43 with key 0x02 gives 'A'; offset +
     * count beyond src.length throws ArrayIndexOutOfBoundsException.
     */
    public static String decodeShorts(short[] src, int offset, int count, int key) {
        char[] chars = new char[count];
        for (int j = 0; j < count; j++) {
            chars[j] = (char)(src[offset + j] ^ key);
        }

        return new String(chars);
    }

    /**
     * Works like decodeShorts over encodedChars from index from up to but not including to; from
     * greater than to throws NegativeArraySizeException.
     */
    private static String decodeSlice(int from, int to, int key) {
        char[] chars = new char[to - from];
        for (int j = 0; j < (to - from); j++) {
            chars[j] = (char)(encodedChars[from + j] ^ key);
        }

        return new String(chars);
    }

    public static String decodeHex(String hex) {
        String hexAlphabet = "";
        String mask = "";
        for (int i = 0; i < 15; i++) {
            hexAlphabet += Integer.toHexString(i);
            mask += i ^ ((int)(Math.random() * 10));
        }
        while (mask.length() > ("".length())) {
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(hex.length() / 2);
        for (int i = 0; i < hex.length(); i += 2) {
            buffer.write(hexAlphabet.indexOf(hex.charAt(i)) << 4 | hexAlphabet.indexOf(hex.charAt(+ i + 1)));
        }
        byte[] bytes = buffer.toByteArray();
        int size = bytes.length;
        int keyLen = mask.length();
        for (int i = 0; i < size; i++) {
            bytes[i] ^= mask.charAt(i % keyLen);
        }
        return new String(bytes);
    }

    public static int expected() {
        return 0xffe54193 ^ Reflect.hashCodeOf(decodeSlice(0, 3, -27579));
    }
}
