/*
 * Static helpers that rebuild strings from short codes by XOR-ing each code with a key, turn hex
 * text into XOR-ed bytes, and derive an int key from a hash. decodeShorts works on a slice the
 * caller passes in, while decodeString and getKey read only the class's own three-entry table.
 */
package app.completion;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class ByteXorDecoder {

 /**
  * Each output char is the low 16 bits of codes[offset + i] ^ key, for i from 0 to length - 1, so
  * offset + length must stay within codes.
  */
 private static short[] charTable = { 29196, 29197, 29193 }; public static String decodeShorts(short[] codes, int offset, int length, int key){
                char decodedString[] = new char[length];   for(int i = 0; i < length; i++) {   decodedString[i] = (char) (codes[offset + i] ^ key); }   return new String(decodedString);} private static String decodeString(int start, int end, int key){
                // Returns end - start chars taken from charTable[start] up to charTable[end - 1];
                // start equal to end gives an empty string.
                char decodedString[] = new char[end - start];   for(int i = 0; i < end - start; i++) {   decodedString[i] = (char) (charTable[start + i] ^ key); }   return new String(decodedString);}



    public static boolean enabled = true;

    public static String decodeHex(String input) {
        String a = "";
        String b = "";
        // a collects the hex digits for 0 to 14 in order; b collects one number per step, a random
        // 0..9 XOR-ed with i, so a step can add two digits (6 ^ 9 = 15).
        for (int i = 0; i < 15; i++) {
            a += Integer.toHexString(i);
            b += (int) (Math.random() * 10) ^ i;
        }

        while(a.length() > 0){
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(input.length() / 2);

        // Each pair of chars becomes one byte: the first char's index in a, shifted left four
        // bits, OR-ed with the second's, so "1a" gives (1 << 4) | 10 = 26.
        for(int i = 0; i < input.length(); i += 2){
            int index = (a.indexOf(input.charAt(i)) << 4) | a.indexOf(input.charAt(i + 1));
            baos.write(index);
        }

        byte[] xxx = baos.toByteArray();
        // Byte n is XOR-ed with b.charAt(n % b.length()), so b's chars repeat across the output.
        for (int cursor = 0; cursor < xxx.length; cursor++) {
            xxx[cursor] ^= b.charAt(cursor % b.length());
        }

        return new String(xxx);
    }

    /**
     * The key is the constant XOR-ed with the value Reflect.hashCodeOf returns for the table's
     * three decoded chars.
     */
    public static int getKey() {
        return 0x1aba85 ^ Reflect.hashCodeOf(decodeString(0, 3, 29928));
    }
}
