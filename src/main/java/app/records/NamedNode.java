/*
 * Holds a size, read from the int at position 2, and a name supplied by the caller. Both apply and
 * toString build their text from a decoded prefix followed by the name, each using a different
 * range of the decode table.
 */
package app.records;

import app.output.CodeWriter;
import app.io.ByteReader;

public class NamedNode extends BaseNode {
  /**
   * Each character is recovered by XORing one element with a key in decodeChars. Range 0–20 feeds
   * apply and range 20–40 feeds toString.
   */
  private static short[] decode= new short[] { 4539, 4480, 4485, 4480, 4481, 4505, 4480, 4558, 4527, 4506, 4506, 4508,
      4487, 4492, 4507, 4506, 4491, 4558, 4564, 4558, 23409, 23370, 23375, 23370, 23371, 23379, 23370, 23300, 23397,
      23376, 23376, 23382, 23373, 23366, 23377, 23376, 23361, 23300, 23326, 23300 };

  public final int size;

  public final String name;

  public NamedNode(ByteReader reader, String name) {
    this.size= reader.readInt(2L);
    this.name= name;
  }

  /**
   * The second argument is an end index, not a length, so (0, 20) yields 20 characters from
   * elements 0 to 19.
   */
  private static String decodeChars(int index, int count, int key) {
    char[] chars= new char[count - index];
    for (int ordinal= 0; ordinal < count - index; ordinal++) {
      chars[ordinal]= (char)(decode[ordinal + index] ^ key);
    }
    return new String(chars);
  }

  @Override
  public CodeWriter apply(CodeWriter writer) {
    return writer.write(androidx.activity.result.a_2.a(decodeChars(0, 20, 4590)).append(this.name).toString());
  }

  @Override
  public long getLength() {
    // The length is size plus 6.
    return this.size + 6L;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public String toString() {
    return androidx.activity.result.a_2.a(decodeChars(20, 40, 23332)).append(this.name).toString();
  }
}
