/*
 * Wraps a possibly null display string; toString returns it, or a fixed text decoded from the
 * table when it is null.
 */
package analysis.frame;

public final class DisplayName {
  private static short[] encoded = {30406, 30406, 30406, 30407, 30373, 30374, 30371, 30407, 30376, 30391, 30370, 30389, 30374, 30377, 30371, 30407, 30406, 30406, 30406};
  public final String value;

  public DisplayName(String value) {
    this.value = value;
  }

  // XOR-decodes the slice [start, end) of the encoded table
  private static String decode(int start, int end, int key) {
    char[] chars = new char[end - start];

    for(int index = 0; index < end - start; ++index) {
      chars[index] = (char)(encoded[start + index] ^ key);
    }

    return new String(chars);
  }

  @Override
  public String toString() {
    String result = this.value;
    // Only null triggers the fallback; an empty string is returned as it is.
    if (result == null) {
      result = decode(0, 19, 30439);
    }

    return result;
  }
}
