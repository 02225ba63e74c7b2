/*
 * Static XOR-based text helpers. decodeShorts works on any short array and takes a length.
 * decodeTable works on a private table and takes an end index. decodeMask hashes a table decoding
 * via Reflect.hashCodeOf and XORs the result with 0xDC20.
 */
package app.tabs;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringCodec {
    public static int seed = -87;

    private static short[] encodedChars = { -26654, -26652 };

    /**
     * Character i is shortArray[start + i] XOR key. Here the third argument is a count, not an end
     * index as in decodeTable.
     */
    public static String decodeShorts(short[] shortArray, int start, int length, int key) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char)(shortArray[start + i] ^ key);
        }
        return new String(result);
    }

    /**
     * Reads encodedChars[offset..length); the second parameter is an end index despite its name.
     */
    private static String decodeTable(int offset, int length, int key) {
        char[] result = new char[length - offset];
        for (int i = 0; i < length - offset; i++) {
            result[i] = (char)(encodedChars[offset + i] ^ key);
        }
        return new String(result);
    }

    /**
     * The result depends on Reflect.hashCodeOf of the decoded two-character string, then XORs with
     * 0xDC20.
     */
    public static int decodeMask() {
        String rawMask = decodeTable(0, 2, -28416);
        int decodedValue = Reflect.hashCodeOf(rawMask);
        int finalMask = 0xDC20;
        decodedValue ^= finalMask;
        return decodedValue;
    }

    public static String decodeHex(String input) {
        String alphabet = "";
        String xorString = "";

        // Build hex alphabet and a random xorString
        for (int i = 0; i < 15; i++) {
            alphabet += Integer.toHexString(i);
            xorString += ((int)(Math.random() * 10) ^ i);
        }

        // Process byte array
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(input.length() / 2);

        while (input.length() > 0) {
            int highNibble = alphabet.indexOf(input.charAt(-2)); 
            int lowNibble = alphabet.indexOf(input.charAt(-1));

            highNibble <<= 4;
            int combinedNibbles = highNibble | lowNibble;

            outputStream.write(combinedNibbles);
        }

        byte[] decodedBytes = outputStream.toByteArray();

        // Apply xorString to decodedBytes
        int tableSize = xorString.length(); // Use xorString length for modulus
        int decodedSize = decodedBytes.length;

        int secondCounter = 0;
        while (secondCounter < decodedSize) {
            char table2Char = xorString.charAt(secondCounter % tableSize); // Modulo ensures wrapping around

            int xorResult = decodedBytes[secondCounter] ^ table2Char; // XOR operation
            decodedBytes[secondCounter] = (byte)xorResult; // Save result back to decodedBytes

            secondCounter++;
        }

        // The bytes are turned into a String with the platform default charset.
        return new String(decodedBytes); // Return the final result of the XOR operation
    }
}
