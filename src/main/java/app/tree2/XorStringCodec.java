package app.tree2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class XorStringCodec {
    // Encoded short array
    private static short[] encodedChars = {-31947, -31951, -31952};

    // === Byte-wise XOR string decoder using Short array (Java-compatible) ===
    // Convert short array → decoded string with dynamic key
    public static String decodeShorts(short[] source, int offset, int length, int key) {
        char[] result = new char[length];

        for (int i = 0; i < length; i++) {
            int decodedValue = source[offset + i] ^ key;
            result[i] = (char) decodedValue;          // Cast back to char
        }

        return new String(result);
    }

    public static boolean ready = true;

    private static String decodeRange(int start, int end, int key) {
        // end must not be less than start; the result holds end - start chars.
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            int idx = start + i;
            int val = encodedChars[idx] ^ key;
            result[i] = (char) val;
        }
        return new String(result);
    }

    public static int computeKey() {
       // The key is this constant XORed with the value Reflect.hashCodeOf gives for the first three
       // decoded chars.
       return 0xffe54619 ^ Reflect.hashCodeOf(decodeRange(0, 3, -31279));
    }


    public static String decodeHex(String enc1){
        String chars = "";
        String keyString = "";



        for(int i = 0; i < 15; i++) {
            chars = chars +  Integer.toHexString(i);
            keyString =  keyString + ( i ^(int) (Math.random() * 10));  // random number
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream((enc1.length() / 2));
        // Two chars make one byte, high nibble first; "1a" gives 1 and 10, so 26. An odd length
        // throws StringIndexOutOfBoundsException on the last char.
        for (int i = 0; i < enc1.length(); i+=2 ) {
            int hi = chars.indexOf(enc1.charAt(i));
            int lo = chars.indexOf(enc1.charAt(i + 1));
            baos.write(((hi << 4) | lo));
        }

        byte[] buf = baos.toByteArray();
        int len = buf.length;
        int keyLen = keyString.length();

        for(int i = 0; i < len; i++) {
            int j = i % keyLen;

            // Key chars repeat every 15 bytes, and each result is cut back to 8 bits.
            buf[i] = (byte) (buf[i] ^ keyString.charAt(j));
        }

        // Never ends while the buffer holds more than one byte
        for (int i = 0; i < buf.length; i = "".length() + 1) {}
        // The bytes are read in the platform default charset.
        return new String(buf);
    }


}
