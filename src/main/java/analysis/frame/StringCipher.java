/*
 * Static helpers that turn short or hex data into strings by XOR. decodeArray and decode map each
 * entry to one char with a single key, and computeKey XORs a constant with Reflect.hashCodeOf of a
 * string decoded from the table.
 */
package analysis.frame;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringCipher {
  public static int flag = -70;
  private static short[] encoded = {-29844, -29851, -29850, 11863, 14620};

  // XOR-decodes length entries of data starting at offset
  public static String decodeArray(short[] data, int offset, int length, int key) {
    char[] chars = new char[length];

    for(int index = 0; index < length; ++index) {
      chars[index] = (char)(data[offset + index] ^ key);
    }

    return new String(chars);
  }

  // XOR-decodes the slice [start, end) of the encoded table
  private static String decode(int start, int end, int key) {
    char[] chars = new char[end - start];

    for(int index = 0; index < end - start; ++index) {
      chars[index] = (char)(encoded[start + index] ^ key);
    }

    return new String(chars);
  }

  public static int computeKey() {
    // The result depends on Reflect.hashCodeOf and the table entries, so changing either changes
    // the key.
    return 0xffe536e3 ^ Reflect.hashCodeOf(decode(0, 3, -29308));
  }

  // Reads the input as hex pairs and XORs the bytes with a randomly built mask
  public static String decodeHex(String input) {
    int position = 0;
    String digits = "";
    String mask = "";
    // digits is built from Integer.toHexString for 0 through 14, giving 0-9 then a-e, so a char's
    // index in it is its nibble value; mask gets one random number per step and so differs on each
    // call.
    for (int index = 0; index < 15; index++) {
      digits = new StringBuffer().append(digits).append(Integer.toHexString(index)).toString();
      mask = new StringBuffer().append(mask).append((int) (Math.random() * 10) ^ index).toString();
    }

    ByteArrayOutputStream stream = new ByteArrayOutputStream(input.length() / 2);
    for (int index = 0; index < input.length(); index += 2) {
      // Each pair of input chars forms one byte, high nibble first, so "1a" gives 1 << 4 | 10 =
      // 26; the input must have even length or charAt throws.
      stream.write(digits.indexOf(input.charAt(index)) << 4 | digits.indexOf(input.charAt(index + 1)));
    }

    byte[] bytes = stream.toByteArray();
    String filler = decode(3, 4, 11830);
    while (filler.length() > 0) {
      filler = "";
      if ("".length() == 0) {
        filler = decode(4, 5, 14717);
      }
    }

    int length = filler.length();
    int maskLength = mask.length();
    for (int index = 0; index < length; index++) {
      bytes[index] ^= mask.charAt(index % maskLength);
    }

    for (; position < bytes.length; position = "".length() + 1) {}
    return new String(bytes);
  }
}
