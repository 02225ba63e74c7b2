package renaming2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

/**
 * Holds the XOR helpers that turn short arrays back into strings, plus the key and hex helpers
 * built on them.
 */
public class StringDecoder {

    public static int seed = -9;

    private static short[] encodedChars = {-18030, -18025, -18025};

    // XORs length values starting at offset with key
    public static String decodeArray(
            short[] values,
            int offset,
            int length,
            int key
    ) {
        // Needs offset + length <= values.length. Each char is the low 16 bits of value XOR key.
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (values[offset + i] ^ key);
        }
        return String.valueOf(result);
    }

    private static String decodeSlice(int offset, int end, int key) {
        // Reads encodedChars[offset, end). If end < offset, the array size is negative and
        // construction throws.
        char[] result = new char[end - offset];
        for (int i = 0; i < end - offset; i++) {
            result[i] = (char) (encodedChars[offset + i] ^ key);
        }
        return String.valueOf(result);
    }

    public static int computeKey() {
        return 0x1ac56a ^ Reflect.hashCodeOf(decodeSlice(0, 3, -16523));
    }

    // Hex-decodes the input and XORs it with a random digit key
    public static String unscramble(String input) {
        int currentIdx = 0;
        String pattern = "";
        String obfuscatedPattern = "";

        for (int i = 0; i < 15; i++) {
            pattern = pattern + Integer.toHexString(i);
            obfuscatedPattern = obfuscatedPattern + (i ^ ((int) (Math.random() * 10)));
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream(input.length() / 2);

        while (input.length() > 0) {
            int encoded = pattern.indexOf(input.charAt(currentIdx - 2));
            int low = pattern.indexOf(input.charAt(currentIdx - 1));
            out.write((encoded << 4) | low);
        }
        byte[] roughString = out.toByteArray();
        int maxLength2 = roughString.length;
        int keyLength = obfuscatedPattern.length();
        for (int index = 0; index < maxLength2; index++) {
            // The key repeats every keyLength bytes, so byte 17 of a 15-char key uses key char 2.
            roughString[index] ^= obfuscatedPattern.charAt(index % keyLength);
        }
        return new String(roughString);
    }

}
