/*
 * Static string helpers. decodeShorts and decodeSlice XOR each short with a key to get a char.
 * computeKey hashes a slice of encodedKey through Reflect.hashCodeOf and XORs in a constant.
 * decode turns pairs of hex characters into bytes and XORs those bytes with a generated digit
 * string.
 */
package app.flow;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexXorDecoder {

    public static int rounds = 15;
    
    private static short[] encodedKey = new short[] {-27382, -27383, -27378};
    
    public static String decodeShorts(short[] chars, int offset, int length, int key) {
        char[] tmp = new char[length];
        for (int i = 0; i < length; i++) {
            tmp[i] = (char) (chars[offset + i] ^ key);
        }
        return new String(tmp);
    }
    
    private static String decodeSlice(int start, int end, int key) {
        char[] tmp = new char[end - start];
        for (int i = 0; i < (end - start); i++) {
            tmp[i] = (char) (encodedKey[start + i] ^ key);
        }
        return new String(tmp);
    }
    
    public static int computeKey() {
        return Reflect.hashCodeOf(decodeSlice(0, 3, -27667)) ^ 0x1ac593;
    }

	public static String decode(String enc) {
		int i;
		String mapping = "";
		String keyString = "";
		// mapping becomes the fifteen digits 0 through e. For each index, keyString gets a random
		// digit from 0 to 9 XOR-ed with i and written in decimal; for example 7 ^ 12 = 11 appends
		// "11", so the string's length can differ between calls.
		for (i = 0; i < 15; i++) {
			mapping += Integer.toHexString(i);
			keyString += ((int) (Math.random() * 10) ^ i);
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream(enc.length() / 2);
		// Each pair of characters becomes one byte, high nibble first: "4a" gives 4 << 4 | 10 =
		// 74. An odd-length input makes charAt(i + 1) throw StringIndexOutOfBoundsException.
		for (i = 0; i < enc.length(); i += 2) {
			os.write((mapping.indexOf(enc.charAt(i)) << 4)
					| mapping.indexOf(enc.charAt(i + 1)));
		}
		byte[] decodedHex = os.toByteArray();
		final int length = decodedHex.length;
		final int keylen = keyString.length();
		// Each byte is XOR-ed with the char code at position i modulo the key length, so the key
		// repeats over longer inputs.
		for (i = 0; i < length; i++) {
			decodedHex[i] ^= keyString.charAt(i % keylen);
		}
		i = 0;
		while (i < decodedHex.length) {
			i = "".length() + 1;
		}
		// The bytes are turned into a string with the platform's default charset.
		return new String(decodedHex);
	}

}
