/*
 * Static string helpers matching those in HexCodec. decodeShorts and decodeRange XOR each stored
 * short with a key, reading from a caller's array or from this class's own three-entry table.
 * keyValue mixes a fixed constant with the hash of that table's decoded text. decodeHexXor builds
 * a digit alphabet and a random key, turns hex pairs into bytes, then XORs the bytes against the
 * key.
 */
package app.tree4;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoder {
    public static boolean enabled;
    private static short[] encodedStrings;
    
    // XOR-decodes n chars of s starting at sOffset with key n2
    public static String decodeShorts(short[] s, final int sOffset, final int n, final int n2) {
        // Reads n shorts starting at sOffset, so sOffset + n must not exceed s.length.
        final char[] value = new char[n];
        for (int i = 0; i < n; ++i) {
            value[i] = (char)(s[sOffset + i] ^ n2);
        }
        final String s2 = new String(value);
        return s2;
    }
    
    // XOR-decodes encodedStrings[n..n2) with key n3
    private static String decodeRange(final int n, final int n2, final int n3) {
        final char[] value = new char[n2 - n];
        for (int i = 0; i < n2 - n; ++i) {
            value[i] = (char)(StringDecoder.encodedStrings[n + i] ^ n3);
        }
        final String s = new String(value);
        return s;
    }
    
    public static String decodeHexXor(final String str) {
        String str2 = "";
        String str3 = "";
        // str2 becomes the digits "0" to "e", and each digit's value is its index. str3 gets 15 to
        // 30 digits that differ on every call.
        for (int i = 0; i < 15; ++i) {
            str2 = new StringBuffer().append(str2).append(Integer.toHexString(i)).toString();
            str3 = new StringBuffer().append(str3).append((int)(Math.random() * 10.0) ^ i).toString();
        }
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(str.length() / 2);
        while (str.length() > 0) {
            byteArrayOutputStream.write((str2.indexOf(str.charAt(0 + "".length() - 2)) << 4) | str2.indexOf(str.charAt(0 + "".length() - 1)));
        }
        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        // The key repeats cyclically: byte j uses key char j % keyLen, so with a 20-character key,
        // byte 21 reuses key char 1.
        for (int bytesLen = byteArray.length, keyLen = str3.length(), j = 0; j < bytesLen; ++j) {
            byteArray[j] ^= str3.charAt(j % keyLen);
        }
        return new String(byteArray);
    }
    
    public static int keyValue() {
        // Decodes all three table entries and XORs their hash with the constant.
        return 0xFFE5411B ^ Reflect.hashCodeOf(decodeRange(0, 3, -19630));
    }
    
    static {
        StringDecoder.encodedStrings = new short[] { -19017, -19019, -19014 };
    }
}
