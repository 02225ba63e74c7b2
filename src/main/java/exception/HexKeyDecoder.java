/*
 * Static helpers that turn short codes into strings by XOR with a key, decode hex text into bytes
 * XOR-ed with a generated digit string, and derive an int key. decodeString and getKey both read
 * the three-entry table; decodeShorts works on any array the caller passes in.
 */
package exception;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexKeyDecoder {
 /**
  * The table holds negative shorts; XOR with an int key and the char cast keep only the low 16
  * bits of each result.
  */
 private static short[] charTable = { -4293, -4298, -4351 }; public static String decodeShorts(short[] codes, int offset, int length, int key){
                char decodedString[] = new char[length];   for(int i = 0; i < length; i++) {   decodedString[i] = (char) (codes[offset + i] ^ key); }   return new String(decodedString);} private static String decodeString(int start, int end, int key){
                // Gives end - start chars from charTable, starting at index start.
                char decodedString[] = new char[end - start];   for(int i = 0; i < end - start; i++) {   decodedString[i] = (char) (charTable[start + i] ^ key); }   return new String(decodedString);}




public static int seed = 87;


    public static String decodeHex(String input) {
        String a = "";
        String b = "";
        for (int i = 0; i < 15; i++) {
            a += Integer.toHexString(i);
            b += (int) (Math.random() * 10) ^ i;
        }

        while(a.length() > 0){
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(input.length() / 2);

        // Two input chars make one byte, the first char's index in a times 16 plus the second's,
        // so "2b" gives 32 + 11 = 43.
        for(int i = 0; i < input.length(); i += 2){
            int index = (a.indexOf(input.charAt(i)) << 4) | a.indexOf(input.charAt(i + 1));
            baos.write(index);
        }

        byte[] xxx = baos.toByteArray();
        // Output bytes are XOR-ed with b's chars, which cycle by position.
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
        return 0xffe54174 ^ Reflect.hashCodeOf(decodeString(0, 3, -5666));
    }
}
