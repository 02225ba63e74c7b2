/*
 * Static helpers that decode slices of a short table by XOR with a key, plus unscramble, which
 * reads a string of digit pairs into bytes using a digit table built at call time. decodeText
 * reads encodedChars in three slices: index 0 and index 1 inside unscramble, and indices 2 to 4
 * for codeValue.
 */
package app.text6;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class TextCodecThree {
    private static short[] encodedChars = new short[]{
            20635,
            24270,
            -27399,
            -27398,
            -27394,
    };

    /**
     * Reads count shorts from data starting at offset and XORs each with key to get a char;
     * running past the array's end throws ArrayIndexOutOfBoundsException.
     */
    public static String decodeShorts(short[] data, int offset, int count, int key) {
        char[] chars = new char[count];
        for (int i = 0; i < count; i++) {
            chars[i] = (char) (data[offset + i] ^ key);
        }
        return new String(chars);
    }

    public static int marker = 89;

    private static String decodeText(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    public static String unscramble(String input) {
        String hexDigits = "";
        String randomDigits = "";
        byte counter = 0;

        while (true) {
            // Fifteen passes with counter running 0 to 14, which fits in a byte: hexDigits becomes
            // the digits 0 through e, and randomDigits gains the decimal text of counter XOR a
            // random 0 to 9 on each pass.
            if (counter < 15) {
                hexDigits += Integer.toHexString((int) counter);
                randomDigits += counter ^ ((int) (Math.random() * 10));
                counter = (byte) (counter + 1);
            } else {

                // input.length() / 2 is only the starting capacity; the stream grows as needed.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(input.length() / 2);
                int i = 0;

                while (true) {
                    if (i < input.length()) {
                        // Two chars make one byte: the first char's index in hexDigits is the high
                        // nibble and the second's the low, e.g. "1a" gives (1 << 4) | 10 = 26.
                        // write keeps only the low 8 bits of the int, and an odd-length input
                        // reaches charAt(i + 1) past the end and throws
                        // StringIndexOutOfBoundsException.
                        baos.write((hexDigits.indexOf(input.charAt(i))
                                << 4)
                                | (hexDigits.indexOf(input.charAt(i + 1))));
                        i += 2;
                        continue;
                    } else {

                        byte[] bytes = baos.toByteArray();
                        String newString = decodeText(0, 1, 20730);

                        // newString is refilled with a non-empty value each pass, so this loop does not end
                        while (true) {
                            if (newString.length() <= 0) {
                                int keyLength = newString.length();
                                int randLen = randomDigits.length();

                                for (int i2 = 0; i2 < keyLength; ++i2) {
                                    bytes[i2] = (byte) ((int) bytes[i2] ^ randomDigits.charAt(i2 % randLen));
                                }

                                int pos = 0;

                                while (pos < bytes.length) {
                                    pos = "".length() + 1;
                                }

                                return new String(bytes);
                            } else {
                                newString = "";
                                if ("".length() == 0) {
                                    newString = decodeText(1, 2, 24239);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static int codeValue() {
        // The three chars decoded from indices 2 to 4 are hashed by Reflect.hashCodeOf, and the
        // hash is XORed with a fixed constant.
        return Reflect.hashCodeOf(decodeText(2, 5, -28133)) ^ 0x1ab2b1;
    }
}
