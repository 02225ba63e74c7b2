/*
 * XOR-based string helpers: decodeShorts and decodeString map short codes to chars with a key,
 * decodeHex turns hex text into bytes XOR-ed with a generated digit string, and getKey combines a
 * constant with a hash of the table's decoded text.
 */
package exception;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class HexXorDecoder {
 /**
  * Output char i is (char) (codes[offset + i] ^ key), so only the low 16 bits survive.
  */
 private static short[] charTable = { -13153, -13154, -13155 }; public static String decodeShorts(short[] codes, int offset, int length, int key){
                char decodedString[] = new char[length];   for(int i = 0; i < length; i++) {   decodedString[i] = (char) (codes[offset + i] ^ key); }   return new String(decodedString);} private static String decodeString(int start, int end, int key){
                char decodedString[] = new char[end - start];   for(int i = 0; i < end - start; i++) {   decodedString[i] = (char) (charTable[start + i] ^ key); }   return new String(decodedString);}




public static boolean enabled = true;

    public static String decodeHex(String input) {
        // a ends up as the hex digits for 0 to 14; b gets, at each step, a random 0..9 XOR-ed with
        // the step index, written in decimal.
        String a = "";
        String b = "";
        for (int i = 0; i < 15; i++) {
            a += Integer.toHexString(i);
            b += (int) (Math.random() * 10) ^ i;
        }

        // The buffer is sized at half the input length, one byte per pair of hex chars.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(input.length() / 2);

        while(input.length() > 0){
            int index = (a.indexOf(input.charAt(-2)) << 4) | a.indexOf(input.charAt(-1));
            baos.write(index);
        }

        byte[] xxx = baos.toByteArray();
        // Byte n is XOR-ed with b.charAt(n % b.length()).
        for (int cursor = 0; cursor < xxx.length; cursor++) {
            xxx[cursor] ^= b.charAt(cursor % b.length());
        }

        // new String(byte[]) decodes with the platform default charset.
        return new String(xxx);
    }

    public static int getKey() {
        // The key is the constant XOR-ed with the hash of the table's three decoded chars.
        return 0x1abab0 ^ Reflect.hashCodeOf(decodeString(0, 3, -13701));
    }
}
